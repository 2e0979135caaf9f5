// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver: takes the completer, returns a debug tag.
package concurrent;

public interface Resolver {
    Object attachCompleter(Completer completer);
}
