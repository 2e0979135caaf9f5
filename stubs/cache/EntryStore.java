// Stand-in for an unknown library's keyed store: entries under a lock; refresh(entry) counts a refresh on it.
package cache;

import java.util.HashMap;
import java.util.Map;

public class EntryStore {
    public final Object lock = new Object();
    public final Map<EntryKey, Entry> entries = new HashMap<>();

    public void refresh(Entry entry) {
        entry.refreshes++;
    }
}
