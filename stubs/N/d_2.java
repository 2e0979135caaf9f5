// Stand-in for CameraX's DefaultSurfaceProcessor under its R8 name: j = released flag, a = GL renderer; effects.SurfaceProcessor does the work.
package N;

import effects.Renderer;

public class d_2 {
    public boolean j;
    public final Renderer a;

    public d_2(Renderer a) {
        this.a = a;
    }
}
