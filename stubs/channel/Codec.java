// Stand-in for Flutter's MessageCodec interface (io.flutter.plugin.common): encodes outgoing and decodes incoming messages.
package channel;

public interface Codec {
    Object encodeMessage(Object message);

    Object decodeMessage(Object message);
}
