// Stand-in for androidx.lifecycle's LifecycleRegistry (an AAR class): moves to each event's target state and keeps its registered listeners.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

import support.StateListener;

public class LifecycleRegistry {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;
    public final List<StateListener> listeners = new ArrayList<>();

    public void handleLifecycleEvent(Lifecycle.Event event) {
        state = event.getTargetState();
    }

    public void register(StateListener listener) {
        listeners.add(listener);
    }
}
