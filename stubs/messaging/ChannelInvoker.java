// Stand-in for Flutter's MethodChannel: invokes a method on the other side, and hands calls arriving on its name to its handler.
package messaging;

import channel.MethodCall;
import channel.MethodCallHandler;

import java.util.List;

import plugin.MethodResultWrapper;

public class ChannelInvoker {
    public final Messenger messenger;
    public final String name;

    public ChannelInvoker(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void call(String method, Object arguments, ResultCallback result) {
        messenger.send(name, new MethodCall(method, arguments), result == null ? null : reply -> {
            if (reply == null) {
                result.notImplemented();
                return;
            }
            List<?> envelope = (List<?>) reply;
            if (envelope.size() == 1) {
                result.success(envelope.get(0));
            } else {
                result.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
            }
        });
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMethodCall((MethodCall) message, new MethodResultWrapper(reply)));
    }
}
