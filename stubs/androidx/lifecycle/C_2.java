// Stand-in for androidx.lifecycle's LiveData under its R8 name: f(observer) = observeForever, j(observer) = removeObserver.
package androidx.lifecycle;

import java.util.LinkedHashSet;
import java.util.Set;

public class C_2 {
    public final Set<D_2> observers = new LinkedHashSet<>();
    public int activeCount;

    public void f(D_2 observer) {
        if (observers.add(observer)) {
            activeCount++;
        }
    }

    public void j(D_2 observer) {
        if (observers.remove(observer)) {
            activeCount--;
        }
    }
}
