// Stand-in for the pigeon instance manager under the name TaskRunnable uses: contains(instance) = containsInstance.
package webview;

public interface InstanceRegistry {
    boolean contains(Object instance);
}
