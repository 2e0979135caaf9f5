// Stand-in for Sentry's ScreenshotUtils (io.sentry.android.core.internal.util): its R8-made lambda draws the view into the canvas, then releases the waiter.
package io.sentry.android.core.internal.util;

import android.graphics.Canvas;
import android.view.View;

import io.sentry.ILogger;

import java.util.concurrent.CountDownLatch;

public class ScreenshotUtils {
    public static void a(View view, Canvas canvas, ILogger logger, CountDownLatch latch) {
        try {
            view.draw(canvas);
        } finally {
            latch.countDown();
        }
    }
}
