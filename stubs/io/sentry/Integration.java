// Stand-in for Sentry's Integration (io.sentry): an integration (only its type is used).
package io.sentry;

public interface Integration {
}
