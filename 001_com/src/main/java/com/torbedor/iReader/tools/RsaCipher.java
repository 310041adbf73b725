package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.Signature;

/**
 * RSA for the login and configuration exchanges: encrypting with the server's public key,
 * reading what it encrypted with its private key, and checking its signatures (SHA1withRSA).
 */
public class RsaCipher {

    public static String encrypt(String text, String base64Key) {
        return RsaUtils.encrypt(text, base64Key);
    }

    /** The text the server encrypted with its private key; null on failure. */
    public static String decrypt(byte[] data, String base64Key) {
        try {
            // decryptByPublicKey answers null for null data, and that null is passed on.
            byte[] plain = RsaUtils.decryptByPublicKey(data, base64Key);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** Whether the Base64 signature is the server's signature of the text. */
    public static boolean verify(String text, String base64Sign, String base64Key) {
        if (text == null || base64Sign == null) {
            return false;
        }
        try {
            // The algorithm must match the one the server signs with, or every check answers
            // false.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(RsaUtils.publicKey(base64Key));
            s.update(text.getBytes(StandardCharsets.UTF_8));
            // A malformed key or signature throws and is reported as false, like a wrong
            // signature.
            return s.verify(BASE64.decode(base64Sign));
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }
}
