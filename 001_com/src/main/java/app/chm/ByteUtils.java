/*
 * Decodes 16-, 32- and 64-bit integers from a byte array at a given offset, in either byte order,
 * and also finds the parent of a slash-separated path. Each byte is masked with 0xFF so it is read
 * as unsigned, and the caller must make sure the whole field lies inside the array.
 */
package app.chm;

/**
 * Reads big endian (BE) and little endian (LE) values from byte arrays.
 */
public final class ByteUtils {

    /**
     * For the bytes 0x12, 0x34 at pos this returns 0x1234, while readShortLE on the same bytes
     * returns 0x3412.
     */
    public static final int readShortBE(final byte[] data, final int pos) {
        // to treat byte as unsigned, use AND 0xFF (255)
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    public static final int readShortLE(final byte[] data, final int pos) {
        return ((data[pos + 1] & 0xFF) << 8) | (data[pos] & 0xFF);
    }

    /**
     * The result is a signed int, so a top byte of 0x80 or above gives a negative value.
     */
    public static final int readIntLE(final byte[] data, final int pos) {
        return ((data[pos + 3] & 0xFF) << 24) | ((data[pos + 2] & 0xFF) << 16) | ((data[pos + 1] & 0xFF) << 8) | (data[pos] & 0xFF);
    }

    public static final int readIntBE(final byte[] data, final int pos) {
        return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }

    public static final long readLongLE(final byte[] data, final int pos) {
        return ((((long) data[pos + 7] & 0xFF) << 56) | (((long) data[pos + 6] & 0xFF) << 48) | (((long) data[pos + 5] & 0xFF) << 40) | (((long) data[pos + 4] & 0xFF) << 32)
                | (((long) data[pos + 3] & 0xFF) << 24) | (((long) data[pos + 2] & 0xFF) << 16) | (((long) data[pos + 1] & 0xFF) << 8) | (((long) data[pos]) & 0xFF));
    }

    public static final long readLongBE(final byte[] data, final int pos) {
        return ((((long) data[pos] & 0xFF) << 56) | (((long) data[pos + 1] & 0xFF) << 48) | (((long) data[pos + 2] & 0xFF) << 40)
                | (((long) data[pos + 3] & 0xFF) << 32) | (((long) data[pos + 4] & 0xFF) << 24) | (((long) data[pos + 5] & 0xFF) << 16)
                | (((long) data[pos + 6] & 0xFF) << 8) | (((long) data[pos + 7]) & 0xFF));
    }

    /**
     * A null path, or one with no slash, gives an empty string; "a/b/c" gives "a/b", and "/x"
     * gives "".
     */
    public static final String parentPath(String path) {
        if (path == null) return "";
        int pos = path.lastIndexOf('/');
        return (-1 == pos) ? "" : path.substring(0, pos);
    }

}
