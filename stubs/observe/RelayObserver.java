// Stand-in for the Observer wrapper around a Kotlin lambda (androidx.lifecycle): keeps the function it relays to.
package observe;

import androidx.lifecycle.D_2;

public class RelayObserver implements D_2 {
    public final StateRelay function;

    public RelayObserver(StateRelay function) {
        this.function = function;
    }
}
