// Stand-in for Flutter's BasicMessageChannel under the name TaskRunnable uses.
package dispatch;

import channel.Codec;

import messaging.Messenger;

public class MessageChannel extends app.dispatch.MessageChannel {
    public MessageChannel(Messenger messenger, String name, Codec codec, Object taskQueue) {
        super(messenger, name, codec, taskQueue);
    }
}
