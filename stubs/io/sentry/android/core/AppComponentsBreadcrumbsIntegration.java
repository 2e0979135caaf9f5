// Stand-in for Sentry's AppComponentsBreadcrumbsIntegration (io.sentry.android.core): its R8-made low-memory lambda keeps the time and level handed.
package io.sentry.android.core;

public class AppComponentsBreadcrumbsIntegration {
    public long timeMs;
    public int level;

    public static void b(AppComponentsBreadcrumbsIntegration integration, long timeMs, int level) {
        integration.timeMs = timeMs;
        integration.level = level;
    }
}
