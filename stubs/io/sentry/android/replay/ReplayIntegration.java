// Stand-in for Sentry's ReplayIntegration (io.sentry.android.replay): its R8-made lambda counts its runs.
package io.sentry.android.replay;

public class ReplayIntegration {
    public int runs;

    public static void b(ReplayIntegration integration) {
        integration.runs++;
    }
}
