// Stand-in for Flutter's BinaryMessenger interface (io.flutter.plugin.common): send a message on a channel, register a channel's handler.
package messaging;

import channel.PigeonHandler;
import plugin.MessageReply;

public interface Messenger {
    void send(String name, Object message, MessageReply reply);

    void setMessageHandler(String name, PigeonHandler handler);
}
