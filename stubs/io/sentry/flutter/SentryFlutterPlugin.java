// Stand-in for sentry_flutter's SentryFlutterPlugin (io.sentry.flutter): the Companion's R8-made lambdas (static, called on a null Companion) keep what they are handed.
package io.sentry.flutter;

import io.sentry.IScope;
import io.sentry.Integration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SentryFlutterPlugin {
    public static class Companion {
        public static final Map<String, Object> values = new HashMap<>();
        public static IScope scope;
        public static final Set<Integration> integrations = new HashSet<>();

        public static void b(String key, Object value, IScope scope) {
            values.put(key, value);
            Companion.scope = scope;
        }

        // True when the integration was not kept yet.
        public static boolean c(Integration integration) {
            return integrations.add(integration);
        }
    }
}
