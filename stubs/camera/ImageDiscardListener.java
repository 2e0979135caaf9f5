// Stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener as CaptureNode uses it.
package camera;

public interface ImageDiscardListener {
    void discardImage(ImageProxy reader);
}
