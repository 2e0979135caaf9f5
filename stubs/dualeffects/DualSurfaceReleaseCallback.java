// Stand-in for DualSurfaceProcessor's provide-surface result consumer (CameraX): frees the input texture and surface, then rechecks release.
package dualeffects;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import function.ValueConsumer;

public class DualSurfaceReleaseCallback implements ValueConsumer {
    public final DualFrameProcessor processor;
    public final SurfaceTexture texture;
    public final Surface surface;

    public DualSurfaceReleaseCallback(DualFrameProcessor processor, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(Object result) {
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        processor.inputSurfaceCount--;
        processor.checkRelease();
    }
}
