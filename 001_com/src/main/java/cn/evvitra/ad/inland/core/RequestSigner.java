package cn.evvitra.ad.inland.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs config requests: the MD5 (lower-case hex) of the app id followed by the app key.
 */
public final class RequestSigner {
    private RequestSigner() {
    }

    public static String sign(String appId, String appKey) throws NoSuchAlgorithmException {
        // A null id or key counts as empty text.
        String text = (appId == null ? "" : appId) + (appKey == null ? "" : appKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xff maps negative bytes to 0–255, so each byte gives exactly two hex digits; 16
            // bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
