// Stand-in for Sentry's AndroidThreadChecker (io.sentry.android.core.internal.util): its R8-made lambda records the calling thread as the main thread.
package io.sentry.android.core.internal.util;

public class AndroidThreadChecker {
    public static long mainThreadId;

    public static void a() {
        mainThreadId = Thread.currentThread().getId();
    }
}
