// Stand-in for CameraX's ImmediateFuture (failed variant, merged by kind): a future already failed with the given error.
package futures;

import async.ListenableResult;

public class ImmediateResult extends ListenableResult {
    public final int kind;

    public ImmediateResult(int kind, Throwable error) {
        this.kind = kind;
        completeExceptionally(error);
    }
}
