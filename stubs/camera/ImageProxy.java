// Stand-in for CameraX's ImageReaderProxy (the reader, not the image): acquireLatestImage.
package camera;

import core.Source;

public interface ImageProxy extends Source {
    AutoCloseable acquireLatestImage();
}
