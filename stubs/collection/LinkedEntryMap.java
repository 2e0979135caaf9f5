// Stand-in for androidx.arch.core's SafeIterableMap: a linked list of entries, looked up by key.
package collection;

public class LinkedEntryMap {
    public LinkedEntry head;
    public LinkedEntry tail;
    public int size;

    public LinkedEntry getEntry(Object key) {
        for (LinkedEntry entry = head; entry != null; entry = entry.next) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }
}
