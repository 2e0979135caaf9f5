// Stand-in for Sentry's ReplayCache (io.sentry.android.replay): the replay cache (only its type is used).
package io.sentry.android.replay;

public class ReplayCache {
}
