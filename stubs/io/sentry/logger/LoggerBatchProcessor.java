// Stand-in for Sentry's LoggerBatchProcessor (io.sentry.logger): its R8-made flush lambda counts the flushes.
package io.sentry.logger;

public class LoggerBatchProcessor {
    public int flushes;

    public static void a(LoggerBatchProcessor processor) {
        processor.flushes++;
    }
}
