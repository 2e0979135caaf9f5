// Stand-in for the pigeon ProxyApiRegistrar under the names TaskRunnable uses (messenger, codec()).
package support;

import channel.Codec;

import proxy.ProxyRegistrar;

public class ApiRegistrar extends ProxyRegistrar {
    public final Object messenger;

    public ApiRegistrar(Object instanceManager, Object messenger) {
        super(instanceManager, messenger);
        this.messenger = messenger;
    }

    public Codec codec() {
        return getCodec();
    }
}
