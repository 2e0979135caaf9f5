// Stand-in for CameraX's ImmediateFuture (failed variant, merged by kind): a future already failed with the given error.
package futures;

import com.google.common.util.concurrent.AbstractFuture;

public class ImmediateResult extends AbstractFuture<Object> {
    // Only kind 1 (the failed future) is used.
    public ImmediateResult(int kind, Throwable error) {
        setException(error);
    }
}
