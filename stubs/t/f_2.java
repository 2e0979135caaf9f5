// Stand-in for CameraX camera2's executor-wrapping CameraCaptureSession.StateCallback under its R8 name: a = the wrapped callback.
package t;

import android.hardware.camera2.CameraCaptureSession;

public class f_2 {
    public final CameraCaptureSession.StateCallback a;

    public f_2(CameraCaptureSession.StateCallback a) {
        this.a = a;
    }
}
