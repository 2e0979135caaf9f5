// Stand-in for Sentry's PersistingScopeObserver (io.sentry.cache): its R8-made persist lambda keeps the trace and scope handed.
package io.sentry.cache;

import io.sentry.IScope;
import io.sentry.SpanContext;

public class PersistingScopeObserver {
    public SpanContext trace;
    public IScope scope;

    public static void b(PersistingScopeObserver observer, SpanContext trace, IScope scope) {
        observer.trace = trace;
        observer.scope = scope;
    }
}
