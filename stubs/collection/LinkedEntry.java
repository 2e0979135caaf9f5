// Stand-in for androidx.arch.core's SafeIterableMap.Entry: key, value and its links.
package collection;

public class LinkedEntry {
    public final Object key;
    public final Object value;
    public LinkedEntry next;
    public LinkedEntry previous;

    public LinkedEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
