// Stand-in for Camera2CameraImpl's camera-availability callback: the camera it reopens.
package device;

public class CameraOpener {
    public final CameraController camera;

    public CameraOpener(CameraController camera) {
        this.camera = camera;
    }
}
