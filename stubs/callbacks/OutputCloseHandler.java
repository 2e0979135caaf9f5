// Stand-in for the merged close-request listeners of CameraX's surface processors (kind 1 default, kind 2 dual): close the output and drop its surface.
package callbacks;

import android.view.Surface;

import java.util.Map;

import effects.OutputSurface;
import effects.Renderer;
import effects.SurfaceProcessor;

import function.ValueConsumer;

import overlay.OverlayProcessor;

public class OutputCloseHandler implements ValueConsumer {
    public final int kind;
    public final Object processor;
    public final OutputSurface output;

    public OutputCloseHandler(int kind, Object processor, OutputSurface output) {
        this.kind = kind;
        this.processor = processor;
        this.output = output;
    }

    @Override
    public void accept(Object event) {
        Map<OutputSurface, Surface> outputs;
        Renderer renderer;
        if (kind == 1) {
            outputs = ((SurfaceProcessor) processor).outputSurfaces;
            renderer = ((SurfaceProcessor) processor).renderer;
        } else {
            outputs = ((OverlayProcessor) processor).outputSurfaces;
            renderer = ((OverlayProcessor) processor).renderer;
        }
        output.close();
        Surface surface = outputs.remove(output);
        if (surface != null) {
            renderer.outputSurfaces.remove(surface);
        }
    }
}
