// Stand-in for Camera2CameraImpl's inner callback that opens the capture session: its camera.
package widget;

import device.CameraController;

public class SessionHolder {
    public final CameraController camera;

    public SessionHolder(CameraController camera) {
        this.camera = camera;
    }
}
