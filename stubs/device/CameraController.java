// Stand-in for CameraX camera2's Camera2CameraImpl (the camera device host): its state; opening the camera, opening a capture session.
package device;

public class CameraController {
    public CameraState state;
    public boolean sessionOpen;

    public void openCamera(boolean fromError) {
        state = CameraState.OPENED;
    }

    public void openSession() {
        sessionOpen = true;
    }
}
