// Stand-in for androidx.activity's FullyDrawnReporter: report(reporter) marks it reported.
package activity;

public class Reporter {
    public boolean reported;

    public static void report(Reporter reporter) {
        reporter.reported = true;
    }
}
