// Stand-in for Flutter's BasicMessageChannel.Reply under the name a message handler answers through.
package plugin;

import channel.PigeonCallback;

public interface MessageReply extends PigeonCallback {
    default void reply(Object message) {
        onMessage(message);
    }
}
