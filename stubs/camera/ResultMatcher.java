// Stand-in for CameraX's MetadataImageReader (capture-result side): keeps pending results by timestamp and counts match passes.
package camera;

import java.util.HashMap;
import java.util.Map;

import result.ResultHolder;

public class ResultMatcher {
    public final Object lock = new Object();
    public boolean closed;
    public final Map<Long, ResultHolder> pendingResults = new HashMap<>();
    public int matchPasses;

    public void matchImages() {
        // No image side here to pair the results with: the pass is only counted.
        matchPasses++;
    }
}
