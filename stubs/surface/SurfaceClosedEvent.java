// Stand-in for CameraX's SurfaceOutput.Event (request close) as TaskRunnable 17 hands it to an output's close listener, which knows its own output.
package surface;

import effects.OutputSurface;

public class SurfaceClosedEvent {
    public SurfaceClosedEvent(OutputSurface output) {
    }
}
