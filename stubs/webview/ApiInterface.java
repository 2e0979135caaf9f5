// Stand-in for the pigeon instance manager under the name PlatformCallbackHandler uses: process(identifier, instance) = addDartCreatedInstance.
package webview;

public interface ApiInterface {
    void process(long identifier, Object instance);
}
