// Stand-in for Sentry's BuildInfoProvider (io.sentry.android.core): the build info provider (only its type is used).
package io.sentry.android.core;

public class BuildInfoProvider {
}
