// Stand-in for webview_flutter_android's pigeon ProxyApiRegistrar: the instance manager, the binary messenger and the codec the APIs share.
package proxy;

import messaging.MessageCodec;

public class ProxyRegistrar {
    public final Object instanceManager;
    public final Object binaryMessenger;
    private final MessageCodec codec = new MessageCodec();

    public ProxyRegistrar(Object instanceManager, Object binaryMessenger) {
        this.instanceManager = instanceManager;
        this.binaryMessenger = binaryMessenger;
    }

    public MessageCodec getCodec() {
        return codec;
    }
}
