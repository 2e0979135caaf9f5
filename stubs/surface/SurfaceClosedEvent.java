// Stand-in for CameraX's SurfaceOutput.Event (request close): names the output to close.
package surface;

import effects.OutputSurface;

public class SurfaceClosedEvent {
    public final OutputSurface output;

    public SurfaceClosedEvent(OutputSurface output) {
        this.output = output;
    }
}
