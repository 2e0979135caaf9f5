// Stand-in for Sentry's AnrProfileManager (io.sentry.android.core.anr): the ANR profile manager (only its type is used).
package io.sentry.android.core.anr;

public class AnrProfileManager {
}
