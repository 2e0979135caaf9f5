// Stand-in for CameraX's SurfaceRequest under TaskRunnable's name; camera.SurfaceRequest does the work.
package surface;

import android.util.Size;

import camera.OutputConfig;
import camera.SurfaceRequest;

public class InputSurfaceRequest extends SurfaceRequest {
    public InputSurfaceRequest(Size resolution, OutputConfig spec) {
        super(resolution, spec);
    }
}
