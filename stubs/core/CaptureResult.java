// Stand-in for CameraX's CameraCaptureResult: key() = getTimestamp().
package core;

public interface CaptureResult {
    long key();
}
