// Stand-in for CameraX's SurfaceRequest: resolution, dynamic range, transformation-info listener; keeps the provided surface and, with no camera to draw into it, hands it straight back to its consumer.
package camera;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

import dispatch.TransformCallback;

import function.ValueConsumer;

import surface.TransformInfo;

public class SurfaceRequest {
    public final Size resolution;
    public final OutputConfig spec;
    public final Object lock = new Object();
    public boolean primary;
    public TransformCallback transformListener;
    public Executor transformExecutor;
    public TransformInfo transformInfo;
    public Surface surface;

    public SurfaceRequest(Size resolution, OutputConfig spec) {
        this.resolution = resolution;
        this.spec = spec;
    }

    public void provideSurface(Surface surface, Executor executor, ValueConsumer consumer) {
        this.surface = surface;
        executor.execute(() -> consumer.accept(surface));
    }
}
