// Stand-in for CameraX's DefaultSurfaceProcessor under TaskRunnable's name; effects.SurfaceProcessor does the work.
package effects;

import android.os.Handler;

public class FrameProcessor extends SurfaceProcessor {
    public FrameProcessor(Handler handler) {
        super(handler);
    }
}
