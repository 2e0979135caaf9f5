// Stand-in for the pigeon instance manager under the name CallbackRunnable uses (containsInstance).
package webview.pigeon;

import webview.FinalizationListener;

public class InstanceManager extends webview.InstanceManager {
    public InstanceManager(FinalizationListener listener, long cleanupDelay) {
        super(listener, cleanupDelay);
    }
}
