// Stand-in for Sentry's SentryGestureListener (io.sentry.android.core.internal.gestures): its R8-made scope lambdas keep the scope and transaction handed.
package io.sentry.android.core.internal.gestures;

import io.sentry.IScope;
import io.sentry.ITransaction;

public class SentryGestureListener {
    public IScope scope;
    public ITransaction transaction;

    public static void a(IScope scope, ITransaction transaction, SentryGestureListener listener) {
        listener.scope = scope;
        listener.transaction = transaction;
    }

    public static void d(IScope scope, ITransaction transaction, SentryGestureListener listener) {
        listener.scope = scope;
        listener.transaction = transaction;
    }
}
