// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer under its R8 name: a = set, b = setException; concurrent.Completer does the work.
package W;

public interface i_2 {
    boolean a(Object value);

    boolean b(Throwable error);
}
