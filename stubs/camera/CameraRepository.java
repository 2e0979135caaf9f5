// Stand-in for CameraX's CameraRepository (deinit side): lock, cameras still releasing, the deinit completer and its future.
package camera;

import java.util.HashSet;
import java.util.Set;

import concurrent.Completer;
import concurrent.CompleterFuture;

public class CameraRepository {
    public final Object lock = new Object();
    public final Set<Object> releasingCameras = new HashSet<>();
    public Completer releaseCompleter;
    public CompleterFuture releaseFuture;

    // PlatformCallbackHandler names the same completer deinitCompleter.
    public Completer getDeinitCompleter() {
        return releaseCompleter;
    }

    public void setDeinitCompleter(Completer completer) {
        releaseCompleter = completer;
    }
}
