// Stand-in for kotlin.Result.Failure: the value a failed Outcome holds, with its exception.
package core;

public final class FailedOutcome {
    public final Throwable exception;

    public FailedOutcome(Throwable exception) {
        this.exception = exception;
    }
}
