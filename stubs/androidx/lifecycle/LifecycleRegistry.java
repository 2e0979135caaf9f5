// Stand-in for androidx.lifecycle's LifecycleRegistry (an AAR class): moves to each event's target state and keeps its observers.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry extends Lifecycle {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;
    public final List<LifecycleObserver> listeners = new ArrayList<>();

    public void handleLifecycleEvent(Lifecycle.Event event) {
        state = event.getTargetState();
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        listeners.add(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        listeners.remove(observer);
    }

    @Override
    public Lifecycle.State getCurrentState() {
        return state;
    }
}
