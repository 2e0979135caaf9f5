// Stand-in for androidx.activity's ReportFullyDrawnExecutor: the runnable posted to run once.
package activity;

public class DeferredAction {
    public Runnable pending;
}
