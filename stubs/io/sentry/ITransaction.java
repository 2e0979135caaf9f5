// Stand-in for Sentry's ITransaction (io.sentry): a transaction (only its type is used).
package io.sentry;

public interface ITransaction {
}
