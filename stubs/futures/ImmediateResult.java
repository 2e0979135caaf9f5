// Stand-in for CameraX's ImmediateFuture (failed variant, merged by kind): a future already failed with the given error.
package futures;

import async.ListenableResult;

public class ImmediateResult extends ListenableResult {
    // Only kind 1 (the failed future) is used.
    public ImmediateResult(int kind, Throwable error) {
        completeExceptionally(error);
    }
}
