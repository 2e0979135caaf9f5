// Stand-in for an unknown library's store key (only its type is used).
package cache;

public class EntryKey {
}
