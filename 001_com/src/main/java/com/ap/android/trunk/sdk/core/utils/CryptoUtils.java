package com.ap.android.trunk.sdk.core.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC (PKCS5 padding) with the given key and iv text, and MD5 hex. A failure gives null.
 */
final class CryptoUtils {
    private CryptoUtils() {
    }

    private static byte[] run(int mode, byte[] data, String key, String iv) {
        // Null input gives null, the same as a failure.
        if (data == null || key == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and iv are used as their raw UTF-8 bytes. The key must be 16, 24 or 32 bytes and
            // the iv 16 bytes, otherwise init throws and null is returned.
            cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
            // Decrypting with a wrong key or damaged data usually fails the padding check and
            // gives null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.w("CryptoUtils", "aes failed", e);
            return null;
        }
    }

    static byte[] encrypt(byte[] data, String key, String iv) {
        return run(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    static byte[] decrypt(byte[] data, String key, String iv) {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }

    static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps negative bytes from printing as long hex; the result is
                // 32 lower-case hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
