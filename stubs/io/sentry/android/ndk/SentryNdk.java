// Stand-in for Sentry's SentryNdk (io.sentry.android.ndk): its R8-made init step marks it loaded, no native library.
package io.sentry.android.ndk;

public class SentryNdk {
    public static boolean loaded;

    public static void a() {
        loaded = true;
    }
}
