package app.runtime;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

import messaging.ResultCallback;

/**
 * Runs the same action on every outcome, so the follow-up happens whether the other side succeeds,
 * fails or has no handler.
 */
public final class CallbackAdapter implements ResultCallback {
    public final Function0 action;

    public CallbackAdapter(Function0 action) {
        this.action = action;
    }

    @Override
    public final void notImplemented() {
        this.action.invoke();
    }

    @Override
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        // A null errorCode throws before the action runs.
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        this.action.invoke();
    }

    @Override
    public final void success(Object result) {
        this.action.invoke();
    }
}
