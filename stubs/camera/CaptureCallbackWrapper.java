// Stand-in for CameraX camera2's CaptureCallbackExecutorWrapper: the capture callback it reposts to.
package camera;

import android.hardware.camera2.CameraCaptureSession;

public class CaptureCallbackWrapper {
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureCallbackWrapper(CameraCaptureSession.CaptureCallback callback) {
        this.callback = callback;
    }
}
