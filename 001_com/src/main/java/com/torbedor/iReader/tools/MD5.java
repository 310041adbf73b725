package com.torbedor.iReader.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests and their hex form.
 */
public class MD5 {

    /**
     * Lower-case digits, so every hex result here is lower case.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex MD5 of the text's UTF-8 bytes; "" for null. */
    public static String getMD5(String text) {
        if (text == null) {
            // Null answers "", not the digest of empty text.
            return "";
        }
        return getMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return getString(digest.digest(data));
        } catch (Exception e) {
            LOG.e(e);
            return "";
        }
    }

    public static String md5(String text) {
        return getMD5(text);
    }

    /** MD5 digest of the file's content; null when it cannot be read. */
    public static byte[] md5(File file) {
        // A missing file answers null rather than the digest of nothing.
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read answers -1 at the end of the file; with a non-empty buffer it never answers 0.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return digest.digest();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(in);
        }
    }

    /** Lower-case hex of the bytes. */
    public static String getString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Two characters per byte: a 16-byte digest gives 32.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble. The
            // byte 0xAB gives 'a' then 'b'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /** The bytes a hex string stands for; an empty array for null or odd-length text. */
    public static byte[] getByte(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair is read in base 16, and a non-hex pair throws NumberFormatException. "ff"
            // becomes (byte) 255, that is -1.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
