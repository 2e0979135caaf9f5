// Stand-in for CameraX's SurfaceRequest.TransformationInfo under TaskRunnable's name; camera.FrameInfo does the work.
package surface;

import camera.FrameInfo;

public class TransformInfo extends FrameInfo {
    public TransformInfo(boolean isYuv) {
        super(isYuv);
    }
}
