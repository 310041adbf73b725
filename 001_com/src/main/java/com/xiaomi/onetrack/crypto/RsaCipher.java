/*
 * Encrypts bytes with an RSA public key, either the built-in one decoded from encodedPublicKey or
 * one the caller passes as X.509-encoded bytes. Both encrypt methods log failures and return null
 * instead of throwing.
 */
package com.xiaomi.onetrack.crypto;

import android.os.Build;

import com.xiaomi.onetrack.util.OneTrackLogger;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import mimo_1011.strings.codec.StringDecoder;

public class RsaCipher {
    private static final String logTag = StringDecoder.decode(new byte[]{}, "");

    public final static String encodedPublicKey = StringDecoder.decode(
            new byte[]{}, "");

    private static final String transformation = StringDecoder.decode(new byte[]{}, "");

    private static final String providerName = StringDecoder.decode(new byte[]{}, "");

    private static final String keyAlgorithm = StringDecoder.decode(new byte[]{}, "");

    /**
     * Every exception is caught despite the throws clause, so a null result is the only failure
     * signal. The key is decoded on each call, and the cipher is requested from providerName.
     */
    public static byte[] encryptWithPublicKey(byte[] text) throws Exception {
        byte[] result = null;
        try {
            RSAPublicKey rsaPublicKey = RsaCipher.decodePublicKey(encodedPublicKey);
            Cipher cipher = Cipher.getInstance(transformation, providerName);
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            result = cipher.doFinal(text);
        } catch (Exception e) {
            OneTrackLogger.error(OneTrackLogger.formatTag(logTag), StringDecoder.decode(new byte[]{}, ""), e);
        }
        return result;
    }

    /**
     * The bytes must be an X.509 SubjectPublicKeyInfo encoding; a key of another type fails the
     * cast, and the caller's catch block logs it.
     */
    private static RSAPublicKey parsePublicKey(byte[] pubKey) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    public static byte[] encryptWithKeyBytes(byte[] publicKey, byte[] plainText) {
        byte[] result = null;
        try {
            RSAPublicKey rsaPublicKey = parsePublicKey(publicKey);
            // Unlike encryptWithPublicKey, this uses the default provider lookup for the cipher.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            result = cipher.doFinal(plainText);
        } catch (Exception e) {
            OneTrackLogger.error(logTag, StringDecoder.decode(new byte[]{}, ""), e);
        }
        return result;
    }

    private static RSAPublicKey decodePublicKey(String publicKeyBytes) throws Exception {
        KeyFactory keyFactory;
        // From API 28 on, the key factory comes from the default provider lookup; earlier versions
        // request providerName explicitly.
        if (Build.VERSION.SDK_INT >= 28) {
            keyFactory = KeyFactory.getInstance(keyAlgorithm);
        } else {
            keyFactory = KeyFactory.getInstance(keyAlgorithm, providerName);
        }
        // The string is decoded with Codec into bytes before being wrapped in an X.509 key spec.
        byte[] keyDecoded = Codec.decode(publicKeyBytes);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyDecoded);
        return (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
    }
}
