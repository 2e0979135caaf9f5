// Stand-in for Sentry's AnrProfilingIntegration (io.sentry.android.core.anr): its R8-made lambdas keep what they are handed.
package io.sentry.android.core.anr;

public class AnrProfilingIntegration {
    public AnrProfileManager profileManager;
    public int runs;

    public static void a(AnrProfilingIntegration integration) {
        integration.runs++;
    }

    public static void b(AnrProfilingIntegration integration, AnrProfileManager manager) {
        integration.profileManager = manager;
    }
}
