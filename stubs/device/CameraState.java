// Stand-in for CameraX camera2's Camera2CameraImpl.InternalState.
package device;

public enum CameraState {
    PENDING_OPEN,
    OPENING_WITH_ERROR,
    OPENED
}
