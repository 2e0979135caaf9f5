// Stand-in for CameraX's CameraCaptureCallback: onEvent = onCaptureCompleted, onTrigger = the single-id callback; both do nothing by default.
package core;

public abstract class CaptureCallback {
    public void onEvent(int captureConfigId, CaptureResult result) {
    }

    public void onTrigger(int captureConfigId) {
    }
}
