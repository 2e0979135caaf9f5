// Stand-in for CameraX's OpenGlRenderer (the GL host): e(range) = init (once) on the calling thread; keeps input format, program and output surfaces.
package effects;

import android.view.Surface;

import java.util.LinkedHashSet;
import java.util.Set;

import gl.GlChecks;
import gl.InputFormat;

import z.z_2;

public class Renderer {
    public boolean initialized;
    public Thread glThread;
    public z_2 dynamicRange;
    public int externalTextureId;
    public InputFormat inputFormat;
    public Object shaderSource;
    public Object program;
    public final Set<Surface> outputSurfaces = new LinkedHashSet<>();

    public void e(z_2 dynamicRange) {
        GlChecks.checkInitialized(initialized, false);
        this.dynamicRange = dynamicRange;
        glThread = Thread.currentThread();
        initialized = true;
    }

    public void rebuildProgram(Object source) {
        program = source;
    }

    public void registerOutputSurface(Surface surface) {
        outputSurfaces.add(surface);
    }
}
