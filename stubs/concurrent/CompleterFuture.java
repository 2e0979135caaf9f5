// Stand-in for androidx.concurrent's CallbackToFutureAdapter.SafeFuture: the future a Completer completes; it can be cancelled.
package concurrent;

import com.google.common.util.concurrent.AbstractFuture;

public class CompleterFuture extends AbstractFuture<Object> {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable error) {
        return super.setException(error);
    }
}
