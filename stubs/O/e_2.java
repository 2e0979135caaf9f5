// Stand-in for CameraX's DualSurfaceProcessor under its R8 name: f = released flag, a = GL renderer; overlay.OverlayProcessor does the work.
package O;

import effects.Renderer;

public class e_2 {
    public boolean f;
    public final Renderer a;

    public e_2(Renderer a) {
        this.a = a;
    }
}
