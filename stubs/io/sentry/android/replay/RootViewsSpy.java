// Stand-in for Sentry's RootViewsSpy (io.sentry.android.replay): the Companion's R8-made lambda (static, called on a null Companion) counts the spy's runs.
package io.sentry.android.replay;

public class RootViewsSpy {
    public int runs;

    public static class Companion {
        public static void a(RootViewsSpy spy) {
            spy.runs++;
        }
    }
}
