// Stand-in for Sentry's Breadcrumb (io.sentry): a breadcrumb (only its type is used).
package io.sentry;

public class Breadcrumb {
}
