// Stand-in for Flutter's binary messenger (both sides of the channels): keeps each channel's handler and delivers messages to it.
package messaging;

import channel.PigeonHandler;

import java.util.HashMap;
import java.util.Map;

import plugin.MessageReply;

public class BinaryMessenger implements channel.Messenger, Y2.f_2 {
    public final Map<String, PigeonHandler> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String name, PigeonHandler handler) {
        if (handler == null) {
            handlers.remove(name);
        } else {
            handlers.put(name, handler);
        }
    }

    @Override
    public void send(String name, Object message, MessageReply reply) {
        PigeonHandler handler = handlers.get(name);
        if (handler != null) {
            handler.onPigeonCall(message, reply != null ? reply : ignored -> { });
        } else if (reply != null) {
            // No handler on the other side: the reply is null, as Flutter answers an unhandled message.
            reply.reply(null);
        }
    }
}
