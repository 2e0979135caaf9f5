// Stand-in for androidx.lifecycle's LifecycleObserver, as registered with a LifecycleRegistry.
package support;

public interface StateListener {
}
