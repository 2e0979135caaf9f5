// Stand-in for an unknown library's store subscription: its store, the keys it watches (null: all) and whether it is detached.
package cache;

import java.util.Set;

public class Subscription {
    public final EntryStore store;
    public final Set<EntryKey> keys;
    public boolean detached;

    public Subscription(EntryStore store, Set<EntryKey> keys) {
        this.store = store;
        this.keys = keys;
    }

    public void detach() {
        detached = true;
    }
}
