// Stand-in for Sentry's ILogger (io.sentry): a logger (only its type is used).
package io.sentry;

public interface ILogger {
}
