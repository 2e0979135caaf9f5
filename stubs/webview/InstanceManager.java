// Stand-in for webview_flutter_android's PigeonInstanceManager: keeps instances by identifier and, every cleanupDelay ms, drops the collected ones (TaskRunner kind 21).
package webview;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskRunner;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

// One object answers every name of the manager: create a webview.pigeon.InstanceManager.
public class InstanceManager implements InstanceRegistry, h3.c_2, ApiInterface {
    public boolean stopped;
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public final HashMap<InstanceReference, Long> referenceIds = new HashMap<>();
    public final Map<Long, InstanceReference> weakInstances = new HashMap<>();
    public final Map<Long, Object> strongInstances = new HashMap<>();
    public final FinalizationListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable cleanupTask = new TaskRunner(21, this);
    public final long cleanupDelay;

    public InstanceManager(FinalizationListener listener, long cleanupDelay) {
        this.listener = listener;
        this.cleanupDelay = cleanupDelay;
        handler.postDelayed(cleanupTask, cleanupDelay);
    }

    public boolean containsInstance(Object instance) {
        for (InstanceReference reference : weakInstances.values()) {
            if (reference.get() == instance) {
                return true;
            }
        }
        return false;
    }

    // Kept strongly until the Dart side lets go of it (strongInstances), weakly to notice its collection.
    @Override
    public void process(long identifier, Object instance) {
        InstanceReference reference = new InstanceReference(instance, referenceQueue);
        weakInstances.put(identifier, reference);
        referenceIds.put(reference, identifier);
        strongInstances.put(identifier, instance);
    }

    @Override
    public boolean contains(Object instance) {
        return containsInstance(instance);
    }

    @Override
    public boolean d(Object instance) {
        return containsInstance(instance);
    }
}
