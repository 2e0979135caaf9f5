// Stand-in for CameraX camera2's RequestMonitor under its R8 name: b = the request futures still running.
package D1;

import java.util.ArrayList;
import java.util.List;

public class H_2 {
    public final List<Object> b = new ArrayList<>();
}
