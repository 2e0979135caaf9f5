// Stand-in for Flutter's BasicMessageChannel.Reply: receives the other side's reply to a sent message.
package channel;

public interface PigeonCallback {
    void onMessage(Object message);
}
