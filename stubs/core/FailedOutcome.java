// Stand-in for kotlin.Result.Failure: the value a failed Outcome holds.
package core;

public final class FailedOutcome {
}
