// Stand-in for Sentry's IScope (io.sentry): a scope (only its type is used).
package io.sentry;

public interface IScope {
}
