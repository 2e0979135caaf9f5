// Stand-in for CameraX's SurfaceRequest.TransformationInfo: isYuv = hasCameraTransform.
package camera;

public class FrameInfo {
    public final boolean isYuv;

    public FrameInfo(boolean isYuv) {
        this.isYuv = isYuv;
    }
}
