// Stand-in for Flutter's BasicMessageChannel under its R8 name (DispatchTask); E(message, reply) is send.
package E;

import app.dispatch.MessageChannel;

import channel.Codec;
import channel.PigeonCallback;

import java.util.List;

import messaging.Messenger;

public class i_2 extends MessageChannel {
    public i_2(Messenger messenger, String name, Codec codec, Object taskQueue) {
        super(messenger, name, codec, taskQueue);
    }

    public void E(List message, PigeonCallback callback) {
        send(message, callback);
    }
}
