// Stand-in for CameraX's OpenGlRenderer (the GL host): e(range) = init (once) on the calling thread; keeps input format and output surfaces.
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
    public int externalTextureId;
    public InputFormat inputFormat;
    public Object shaderSource;
    public final Set<Surface> outputSurfaces = new LinkedHashSet<>();

    public void e(z_2 dynamicRange) {
        GlChecks.checkInitialized(initialized, false);
        glThread = Thread.currentThread();
        initialized = true;
    }

    // No GL here: there is no shader program to rebuild.
    public void rebuildProgram(Object source) {
    }

    public void registerOutputSurface(Surface surface) {
        outputSurfaces.add(surface);
    }
}
