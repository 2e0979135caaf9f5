// Stand-in for CameraX's DualSurfaceProcessor: GL handler/executor, dual renderer, textures, input count, output surfaces; runSafely gates on released, checkRelease closes the outputs.
package overlay;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ble.DispatchTask;

import dualeffects.DualGlPipeline;

import effects.OutputSurface;

import executors.GlExecutor;

public class OverlayProcessor extends O.e_2 implements SurfaceTexture.OnFrameAvailableListener {
    // The renderer that O.e_2 names a.
    public final DualGlPipeline renderer;
    public final Handler handler;
    public final GlExecutor executor;
    public int inputSurfaceCount;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;
    public final Map<OutputSurface, Surface> outputSurfaces = new LinkedHashMap<>();

    public OverlayProcessor(Handler handler) {
        super(new DualGlPipeline());
        this.renderer = (DualGlPipeline) a;
        this.handler = handler;
        this.executor = new GlExecutor(handler);
    }

    // On the GL thread: the task, or the fallback once released (DispatchTask kind 7).
    public void runSafely(Runnable task, Runnable fallback) {
        executor.execute(new DispatchTask(this, fallback, task, 7));
    }

    public void checkRelease() {
        if (f && inputSurfaceCount == 0) {
            for (OutputSurface output : outputSurfaces.keySet()) {
                output.close();
            }
            outputSurfaces.clear();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // No GL drawing here: the frame is not rendered to the outputs.
    }
}
