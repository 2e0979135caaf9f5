// Stand-in for an unknown library's store entry: how often it was refreshed.
package cache;

public class Entry {
    public int refreshes;
}
