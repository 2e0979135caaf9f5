// Stand-in for Sentry's User (io.sentry.protocol): a user (only its type is used).
package io.sentry.protocol;

public class User {
}
