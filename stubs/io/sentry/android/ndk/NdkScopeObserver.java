// Stand-in for Sentry's NdkScopeObserver (io.sentry.android.ndk): its R8-made lambdas keep what they are handed, no native scope.
package io.sentry.android.ndk;

import io.sentry.Breadcrumb;
import io.sentry.SpanContext;
import io.sentry.protocol.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NdkScopeObserver {
    public SpanContext trace;
    public final List<Breadcrumb> breadcrumbs = new ArrayList<>();
    public User user;
    public final Map<String, byte[]> attachments = new HashMap<>();
    public int runs;

    public static void a(NdkScopeObserver observer) {
        observer.runs++;
    }

    public static void b(NdkScopeObserver observer, User user) {
        observer.user = user;
    }

    public static void e(NdkScopeObserver observer, Breadcrumb breadcrumb) {
        observer.breadcrumbs.add(breadcrumb);
    }

    public static void f(NdkScopeObserver observer, SpanContext trace) {
        observer.trace = trace;
    }

    public static void h(NdkScopeObserver observer, byte[] bytes, String name) {
        observer.attachments.put(name, bytes);
    }
}
