package app.ble;

/** While its session runs, logs every two seconds how long the current step has been waiting. */
public final class WaitProgressTask implements Runnable {
    public final int session;
    public final long timeoutMs;

    public WaitProgressTask(long timeoutMs, int sessionId) { this.session = sessionId; this.timeoutMs = timeoutMs; }

    @Override public final void run() {
        if (BackfillController.running && session == BackfillController.sessionId) {
            // Whole seconds only; under one second nothing is logged, e.g. 4500 ms shows "4s of
            // 20s" for a 20000 ms timeout.
            long waited = (System.currentTimeMillis() - BackfillController.stepStartMs) / 1000;
            if (waited > 0) BackfillController.emit(BackfillController.logEvent("info", "   … still waiting on '" + BackfillController.lastStepName + "' (" + waited + "s of " + (timeoutMs / 1000) + "s)"));
            // It reposts itself until the session stops or changes, so each session's task ends on
            // its own.
            BackfillController.mainHandler.postDelayed(this, 2000);
        }
    }
}
