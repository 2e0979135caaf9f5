// Stand-in for DefaultSurfaceProcessor's provide-surface result consumer (CameraX): frees the input texture and surface, then rechecks release.
package effects;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import function.ValueConsumer;

import surface.InputSurfaceRequest;

public class SurfaceReleaseCallback implements ValueConsumer {
    public final FrameProcessor processor;
    public final InputSurfaceRequest request;
    public final SurfaceTexture texture;
    public final Surface surface;

    public SurfaceReleaseCallback(FrameProcessor processor, InputSurfaceRequest request, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.request = request;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(Object result) {
        synchronized (request.lock) {
            request.transformListener = null;
            request.transformExecutor = null;
        }
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        processor.inputSurfaceCount--;
        processor.checkRelease();
    }
}
