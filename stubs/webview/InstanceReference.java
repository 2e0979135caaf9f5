// Stand-in for the pigeon instance manager's weak reference to an instance, queued once the instance is collected.
package webview;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class InstanceReference extends WeakReference<Object> {
    public InstanceReference(Object instance, ReferenceQueue<Object> queue) {
        super(instance, queue);
    }
}
