// Stand-in for the Observer wrapper around a Kotlin lambda (androidx.lifecycle) that MediatorLiveData.addSource registers.
package observe;

import androidx.lifecycle.D_2;

public class RelayObserver implements D_2 {
    public RelayObserver(StateRelay function) {
    }
}
