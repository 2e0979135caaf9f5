// Stand-in for Sentry's IScopes (io.sentry): the scopes (only its type is used).
package io.sentry;

public interface IScopes {
}
