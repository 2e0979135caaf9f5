// Stand-in for Sentry's ExecutorsKt (io.sentry.android.replay.util): its R8-made safe-submit lambda runs the task and logs a failure.
package io.sentry.android.replay.util;

import android.util.Log;

import io.sentry.SentryOptions;

public class ExecutorsKt {
    public static void a(Runnable task, SentryOptions options, String taskName) {
        try {
            task.run();
        } catch (Throwable e) {
            Log.e("Sentry", "Failed to execute task " + taskName, e);
        }
    }
}
