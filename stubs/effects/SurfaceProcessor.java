// Stand-in for CameraX's DefaultSurfaceProcessor: GL handler/executor, renderer, input count, output surfaces; runSafely gates on released, checkRelease closes the outputs.
package effects;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ble.DispatchTask;

import executors.GlExecutor;

public class SurfaceProcessor extends N.d_2 implements SurfaceTexture.OnFrameAvailableListener {
    // The renderer that N.d_2 names a.
    public final GlPipeline renderer;
    public final Handler handler;
    public final GlExecutor executor;
    public int inputSurfaceCount;
    public final Map<OutputSurface, Surface> outputSurfaces = new LinkedHashMap<>();

    public SurfaceProcessor(Handler handler) {
        super(new GlPipeline());
        this.renderer = (GlPipeline) a;
        this.handler = handler;
        this.executor = new GlExecutor(handler);
    }

    // On the GL thread: the task, or the fallback once released (DispatchTask kind 3).
    public void runSafely(Runnable task, Runnable fallback) {
        executor.execute(new DispatchTask(this, fallback, task, 3));
    }

    public void checkRelease() {
        if (j && inputSurfaceCount == 0) {
            for (OutputSurface output : outputSurfaces.keySet()) {
                output.close();
            }
            outputSurfaces.clear();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // No GL drawing here: the frame listener only has to be registered.
    }
}
