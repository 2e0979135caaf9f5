// Stand-in for CameraX's DualSurfaceProcessor under TaskRunnable's name; overlay.OverlayProcessor does the work.
package dualeffects;

import android.os.Handler;

import overlay.OverlayProcessor;

public class DualFrameProcessor extends OverlayProcessor {
    public DualFrameProcessor(Handler handler) {
        super(handler);
    }
}
