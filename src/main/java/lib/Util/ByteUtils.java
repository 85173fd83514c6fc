package lib.Util;

import java.nio.ByteBuffer;

/**
 * A long as 8 big-endian bytes and back; longer arrays are read from their start.
 */
public class ByteUtils {
    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }

    public static long bytesToLong(byte[] bytes) {
        // Arrays shorter than 8 bytes throw IndexOutOfBoundsException; bytes after the eighth are
        // ignored.
        return ByteBuffer.wrap(bytes, 0, Long.BYTES).getLong();
    }
}
