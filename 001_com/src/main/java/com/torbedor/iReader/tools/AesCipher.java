package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 128-bit key made from the key text's MD5, for the data sent
 * together with an RSA-encrypted key.
 */
public class AesCipher {

    /**
     * MD5 always gives 16 bytes, so the key is AES-128 whatever the length of the key text. The
     * same text always gives the same key.
     */
    private static SecretKeySpec key(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static byte[] encrypt(byte[] data, String keyText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(keyText));
        return cipher.doFinal(data);
    }

    /**
     * Throws when the data is not whole 16-byte blocks or the padding does not check out, which is
     * the usual outcome of a wrong key.
     */
    public static byte[] decrypt(byte[] data, String keyText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(keyText));
        return cipher.doFinal(data);
    }

    /** Base64 data decrypted to UTF-8 text. */
    public static String decrypt(String base64Data, String keyText) throws Exception {
        return new String(decrypt(BASE64.decode(base64Data), keyText), StandardCharsets.UTF_8);
    }
}
