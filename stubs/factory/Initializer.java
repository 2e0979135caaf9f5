// Stand-in for an R8-merged Function0 lambda group; kind 5 (the only one used) builds the pigeon codec.
package factory;

import kotlin.jvm.functions.Function0;

import messaging.MessageCodec;

public class Initializer implements Function0 {
    public Initializer(int kind) {
    }

    @Override
    public Object invoke() {
        return new MessageCodec();
    }
}
