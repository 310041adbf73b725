package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Encrypts the app's own stored values (the privilege expiry stamps): AES through {@link AesCipher},
 * stored as Base64 text.
 */
public class CryptUtil {

    /** The key text made from a seed: the seed's SHA-256 in hex. */
    public static String getKey(String seed) {
        try {
            // String.valueOf turns a null seed into the text "null". The result is always 64 hex
            // characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(seed).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // When SHA-256 is unavailable, the seed itself is used as the key text.
            return seed;
        }
    }

    /** Text encrypted with the key, as Base64. */
    public static String encrypt(String text, String key) throws Exception {
        // A null text throws here.
        return BASE64.encode(AesCipher.encrypt(text.getBytes(StandardCharsets.UTF_8), key));
    }

    /** Base64 text made by {@link #encrypt} back to the text. */
    public static String decrypt(String base64Text, String key) throws Exception {
        return AesCipher.decrypt(base64Text, key);
    }
}
