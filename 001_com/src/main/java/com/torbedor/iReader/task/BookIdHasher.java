package com.torbedor.iReader.task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The SHA-1 (hex) of a book id or file name, sent instead of the name itself.
 */
public final class BookIdHasher {

    private BookIdHasher() {
    }

    public static String getSha(String text) {
        // null and any failure give an empty string, never an exception.
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two lowercase hex digits per byte, with the leading zero kept: 0x0A gives "0a",
                // so a digest is always 40 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
