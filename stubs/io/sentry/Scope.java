// Stand-in for Sentry's Scope (io.sentry): only its IWithTransaction callback is used.
package io.sentry;

public class Scope {
    public interface IWithTransaction {
        void accept(ITransaction transaction);
    }
}
