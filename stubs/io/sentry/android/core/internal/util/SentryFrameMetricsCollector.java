// Stand-in for Sentry's SentryFrameMetricsCollector (io.sentry.android.core.internal.util): its R8-made lambda keeps the logger handed.
package io.sentry.android.core.internal.util;

import io.sentry.ILogger;

public class SentryFrameMetricsCollector {
    public ILogger logger;

    public static void a(SentryFrameMetricsCollector collector, ILogger logger) {
        collector.logger = logger;
    }
}
