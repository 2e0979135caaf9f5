// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer: completes its future with a value (set / a) or an error (b).
package concurrent;

import W.i_2;

public class Completer implements i_2 {
    public final CompleterFuture future = new CompleterFuture();

    public boolean set(Object value) {
        return future.set(value);
    }

    @Override
    public boolean a(Object value) {
        return set(value);
    }

    @Override
    public boolean b(Throwable error) {
        return future.setException(error);
    }
}
