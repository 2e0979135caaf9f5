// Stand-in for androidx.lifecycle's LifecycleOwner: gives its lifecycle registry.
package support;

import androidx.lifecycle.LifecycleRegistry;

public interface StateOwner {
    LifecycleRegistry getRegistry();
}
