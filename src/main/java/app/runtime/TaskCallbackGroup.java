package app.runtime;

import java.util.ArrayList;
import java.util.Iterator;

import launch.StarterType;

/**
 * Forwards each call to every element of listeners, in list order. Elements must be
 * TaskCallbackGroup instances, and listeners must be set before any call.
 */
public final class TaskCallbackGroup {
    public ArrayList listeners;

    /**
     * An empty list makes every method a no-op. A group that contains itself recurses until the
     * stack overflows.
     */
    public final void startAll() {
        for (final TaskCallbackGroup group : (ArrayList<TaskCallbackGroup>) listeners) {
            group.startAll();
        }
    }

    public final void stopAll() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((TaskCallbackGroup) it.next()).stopAll();
        }
    }

    public final void destroyAll() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((TaskCallbackGroup) it.next()).destroyAll();
        }
    }

    public final void onRepeat() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((TaskCallbackGroup) it.next()).onRepeat();
        }
    }

    public final void updateMode(StarterType starter) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((TaskCallbackGroup) it.next()).updateMode(starter);
        }
    }
}
