package app.ble;

/** Calls BackfillController.connect(), but only while the session it was queued for is still running. */
public final class SessionTickTask implements Runnable {
    /**
     * Every kind takes the same path, so the value has no effect on what run() does.
     */
    public final int kind;
    public final int session;

    public SessionTickTask(int session, int kind) { this.kind = kind; this.session = session; }

    @Override public final void run() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            default:
                // The session check drops ticks queued for an earlier session, so a stale tick
                // cannot reconnect a newer one.
                if (session == BackfillController.sessionId && BackfillController.running) BackfillController.connect();
                break;
        }
    }
}
