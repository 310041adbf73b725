package com.dorbetor.store;

/**
 * Argument checks of the proxy cache's reads.
 */
final class ProxyUtils {

    private ProxyUtils() {
    }

    /** Buffer must be given, offset must not be negative and length must fit in the buffer. */
    static void checkBounds(byte[] buffer, long offset, int length) {
        Preconditions.checkNotNull(buffer, "Buffer must be not null!");
        Preconditions.checkArgument(offset >= 0, "Data offset must be positive!");
        // Length 0 and length equal to buffer.length both pass, so a 10-byte buffer accepts
        // lengths 0 through 10.
        Preconditions.checkArgument(length >= 0 && length <= buffer.length, "Length must be in range [0..buffer.length]");
    }
}
