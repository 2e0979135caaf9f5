// Stand-in for Sentry's AssetsModulesLoader (io.sentry.android.core.internal.modules): its R8-made lambda counts the loads.
package io.sentry.android.core.internal.modules;

public class AssetsModulesLoader {
    public int loads;

    public static void a(AssetsModulesLoader loader) {
        loader.loads++;
    }
}
