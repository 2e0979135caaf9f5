// Stand-in for the pigeon ProxyApiRegistrar under its R8 names (DispatchTask): T = instance manager, y = messenger, c() = codec.
package F;

import proxy.ProxyRegistrar;

public class i_2 extends ProxyRegistrar {
    public final Object T;
    public final Object y;

    public i_2(Object instanceManager, Object messenger) {
        super(instanceManager, messenger);
        this.T = instanceManager;
        this.y = messenger;
    }

    public Y2.l_2 c() {
        return getCodec();
    }
}
