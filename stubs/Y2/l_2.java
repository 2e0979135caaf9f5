// Stand-in for Flutter's MessageCodec under its R8 name (DispatchTask).
package Y2;

public interface l_2 extends channel.Codec {
}
