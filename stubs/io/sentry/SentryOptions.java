// Stand-in for Sentry's SentryOptions (io.sentry): the options (only its type is used).
package io.sentry;

public class SentryOptions {
}
