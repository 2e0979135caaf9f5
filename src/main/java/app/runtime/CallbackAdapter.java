package app.runtime;

import checks.KotlinChecks;

import functions.Producer;

import messaging.ResultCallback;

/**
 * Runs the same action on every outcome, so the follow-up happens whether the other side succeeds,
 * fails or has no handler.
 */
public final class CallbackAdapter implements ResultCallback {
    public final Producer action;

    public CallbackAdapter(Producer action) {
        this.action = action;
    }

    @Override
    public final void notImplemented() {
        this.action.invoke();
    }

    @Override
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        // A null errorCode throws before the action runs.
        KotlinChecks.checkParameterNotNull(errorCode, "errorCode");
        this.action.invoke();
    }

    @Override
    public final void success(Object result) {
        this.action.invoke();
    }
}
