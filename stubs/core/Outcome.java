// Stand-in for a boxed kotlin.Result as Java reads it: its `value` (a FailedOutcome when it failed), which Kotlin keeps private.
package core;

public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }
}
