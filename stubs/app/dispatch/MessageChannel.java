// Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common): name, codec, send(message, reply) through its messenger.
package app.dispatch;

import channel.Codec;
import channel.PigeonCallback;

import messaging.Messenger;

public class MessageChannel {
    public final Messenger messenger;
    public final String name;
    public final Codec codec;

    // taskQueue: always null in the code (handlers run on the caller's thread).
    public MessageChannel(Messenger messenger, String name, Codec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, PigeonCallback callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.onMessage(codec.decodeMessage(reply)));
    }
}
