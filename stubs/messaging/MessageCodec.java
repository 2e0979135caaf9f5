// Stand-in for the pigeon message codec: messages stay objects on both sides here, so it passes them through unchanged.
package messaging;

public class MessageCodec implements Y2.l_2 {
    @Override
    public Object encodeMessage(Object message) {
        return message;
    }

    @Override
    public Object decodeMessage(Object message) {
        return message;
    }
}
