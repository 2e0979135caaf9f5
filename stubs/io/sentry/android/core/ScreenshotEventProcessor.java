// Stand-in for Sentry's ScreenshotEventProcessor (io.sentry.android.core): its R8-made lambda draws the activity's window into a bitmap, hands it over and releases the waiter.
package io.sentry.android.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import io.sentry.android.core.internal.util.ScreenshotUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class ScreenshotEventProcessor {
    public static void b(ScreenshotEventProcessor processor, AtomicReference screenshot, Activity activity, CountDownLatch latch) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        screenshot.set(bitmap);
        ScreenshotUtils.a(view, new Canvas(bitmap), null, latch);
    }
}
