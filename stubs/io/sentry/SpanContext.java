// Stand-in for Sentry's SpanContext (io.sentry): a trace context (only its type is used).
package io.sentry;

public class SpanContext {
}
