// Stand-in for Flutter's BasicMessageChannel.MessageHandler: handles a message arriving on a channel and answers through the reply.
package channel;

import plugin.MessageReply;

public interface PigeonHandler {
    void onPigeonCall(Object message, MessageReply reply);
}
