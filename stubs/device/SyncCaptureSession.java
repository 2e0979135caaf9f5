// Stand-in for CameraX camera2's SynchronizedCaptureSessionBase.
package device;

public class SyncCaptureSession {
}
