package util;

/** Big-endian 16-bit reads, as the sensor's frames are laid out. */
public final class ByteReader {
    public static int readInt16(byte[] bytes, int offset) {
        return (short) readUInt16(bytes, offset);
    }

    public static int readUInt16(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }
}
