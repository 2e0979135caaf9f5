// Stand-in for Sentry's ScopeCallback (io.sentry): run(scope).
package io.sentry;

public interface ScopeCallback {
    void run(IScope scope);
}
