// Stand-in for androidx.concurrent's CallbackToFutureAdapter.SafeFuture: the future a Completer completes; it can be cancelled.
package concurrent;

import W.l_2;

import async.ListenableResult;

public class CompleterFuture extends ListenableResult implements l_2 {
}
