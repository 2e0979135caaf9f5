// Stand-in for Sentry's EnvelopeFileObserverIntegration (io.sentry.android.core): its R8-made start lambda keeps the path handed.
package io.sentry.android.core;

import io.sentry.IScopes;
import io.sentry.SentryOptions;

public class EnvelopeFileObserverIntegration {
    public String path;

    public static void a(EnvelopeFileObserverIntegration integration, IScopes scopes, SentryOptions options, String path) {
        integration.path = path;
    }
}
