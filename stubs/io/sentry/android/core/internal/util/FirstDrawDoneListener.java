// Stand-in for Sentry's FirstDrawDoneListener (io.sentry.android.core.internal.util): its R8-made lambda keeps the window handed.
package io.sentry.android.core.internal.util;

import android.view.Window;

import io.sentry.android.core.BuildInfoProvider;

public class FirstDrawDoneListener {
    public static Window window;

    public static void b(Window window, Window.Callback callback, Runnable onDrawn, BuildInfoProvider buildInfo) {
        FirstDrawDoneListener.window = window;
    }
}
