// Stand-in for the pigeon ProxyApiRegistrar as PlatformCallbackHandler reaches it (binaryMessenger; api = the instance manager).
package webview;

import proxy.ProxyRegistrar;

public class ClassRegistrar extends ProxyRegistrar {
    public final Object api;

    public ClassRegistrar(Object instanceManager, Object binaryMessenger) {
        super(instanceManager, binaryMessenger);
        this.api = instanceManager;
    }
}
