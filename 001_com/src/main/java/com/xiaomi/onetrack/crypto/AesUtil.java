/*
 * Provides symmetric encryption helpers built on javax.crypto. A shared KeyGenerator produces
 * random 128-bit keys, and each encrypt or decrypt call builds its own SecretKeySpec and a fresh
 * Cipher. The string variants convert text keys to bytes with the platform default charset. They
 * wrap ciphertext as URL-safe, unwrapped Base64 or as hex, and the matching decrypt methods read
 * those same forms back. Crypto failures are logged and returned as null instead of thrown.
 */
package com.xiaomi.onetrack.crypto;

import android.util.Base64;

import com.xiaomi.onetrack.util.IoUtils;
import com.xiaomi.onetrack.util.OneTrackLogger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import mimo_1011.strings.codec.StringDecoder;

public class AesUtil {
    private static final String ALGORITHM = StringDecoder.decode(new byte[]{}, "");
    private static final String TRANSFORMATION = StringDecoder.decode(new byte[]{}, "");
    private static final String DEFAULT_TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Set once in the static block, and generateKey depends on it having been set there.
     */
    private static KeyGenerator keyGen;

    static {
        try {
            keyGen = KeyGenerator.getInstance(StringDecoder.decode(new byte[]{}, ""));
            // Fixes generated keys at 128 bits, so generateKey returns 16 bytes.
            keyGen.init(128);
        } catch (Exception e) {
            OneTrackLogger.error(OneTrackLogger.makeTag(StringDecoder.decode(new byte[]{}, "")),
                    StringDecoder.decode(new byte[]{}, ""), e);
        }

    }

    /**
     * Returns the raw bytes of a new random key on each call, usable directly as the key argument
     * of encryptBytes or decryptBytes.
     */
    public static byte[] generateKey() {
        SecretKey secretKey = keyGen.generateKey();
        return secretKey.getEncoded();
    }

    public static byte[] decryptBytes(byte[] data, byte[] key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keySpec);
            byte[] result = cipher.doFinal(data);
            return result;
        } catch (Exception e) {
            OneTrackLogger.error(ALGORITHM, StringDecoder.decode(new byte[]{}, ""), e);
            // Logs the input and key lengths next to the failure to help tell a wrong key size
            // from bad data.
            OneTrackLogger.error(ALGORITHM, StringDecoder.decode(new byte[]{}, "") + data.length
                    + StringDecoder.decode(new byte[]{}, "") + key.length);
            return null;
        }
    }

    /**
     * Reads two hex digits per output byte, high nibble first, so "1f" gives 1*16+15 = 31. Null or
     * zero-length input yields null, and a trailing odd digit is ignored because the loop runs
     * length/2 times. A non-hex digit makes Integer.parseInt throw to the caller.
     */
    private static byte[] hexToBytes(String hex) {
        if (hex != null && hex.length() >= 1) {
            byte[] bytes = new byte[hex.length() / 2];

            for(int i = 0; i < hex.length() / 2; ++i) {
                int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
                bytes[i] = (byte)(high * 16 + low);
            }

            return bytes;
        } else {
            return null;
        }
    }

    public static String decryptToString(String encoded, String key) {
        // Expects the URL-safe, unwrapped Base64 form that encryptToBase64 produces.
        byte[] bytes = Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP);
        bytes = decryptWithKey(bytes, key);
        return bytes != null ? new String(bytes) : null;
    }

    private static byte[] encryptString(String origin, String key) {
        // Both text and key use the platform default charset, so a key whose byte length the
        // cipher rejects ends in a null result.
        return encryptBytes(origin.getBytes(), key.getBytes());
    }

    public static byte[] encryptBytes(byte[] data, byte[] key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, keySpec);
            byte[] result = cipher.doFinal(data);
            return result;
        } catch (Exception e) {
            OneTrackLogger.error(OneTrackLogger.makeTag(ALGORITHM), StringDecoder.decode(new byte[]{}, ""), e);
            return null;
        }
    }

    /**
     * Text-key counterpart of decryptBytes; a null key makes SecretKeySpec throw, which is caught
     * here and turned into null.
     */
    private static byte[] decryptWithKey(byte[] data, String key) {
        try {
            byte[] keyBytes = stringToBytes(key);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(2, keySpec);
            byte[] result = cipher.doFinal(data);
            return result;
        } catch (Exception e) {
            OneTrackLogger.error(OneTrackLogger.makeTag(ALGORITHM), StringDecoder.decode(new byte[]{}, ""), e);
            return null;
        }
    }

    private static byte[] stringToBytes(String text) {
        return text != null ? text.getBytes() : null;
    }

    public static String decryptHex(String hex, String key) {
        byte[] bytes = hexToBytes(hex);
        bytes = decryptWithKey(bytes, key);
        return bytes != null ? new String(bytes) : null;
    }

    public static String encryptToBase64(String origin, String key) {
        byte[] result = encryptString(origin, key);
        // Uses the URL-safe alphabet without line breaks so decryptToString can read the output
        // back.
        return Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encryptToHex(String origin, String key) {
        byte[] result = encryptString(origin, key);
        // Hex counterpart of encryptToBase64, readable back through decryptHex.
        return IoUtils.bytesToHex(result);
    }

    /**
     * Appends KeyStoreCipher.emptyText to the input, reorders the characters in place, and hashes
     * them with DigestUtils.hashText. A null src contributes the text "null" through string
     * concatenation. On any exception it logs and returns the initial value of res.
     */
    public static String sortAndHash(String src) {
        String res = "";

        try {
            char[] sortedCharArray = (src + KeyStoreCipher.emptyText).toCharArray();

            for(int i = 0; i < sortedCharArray.length; ++i) {
                for(int j = 0; j < sortedCharArray.length - 1; ++j) {
                    // Swaps the pair whenever the character at i is smaller than the one at j, for
                    // every j up to the second-to-last index.
                    if (sortedCharArray[i] < sortedCharArray[j]) {
                        char t = sortedCharArray[i];
                        sortedCharArray[i] = sortedCharArray[j];
                        sortedCharArray[j] = t;
                    }
                }
            }

            String joined = new String(sortedCharArray);
            res = DigestUtils.hashText(joined);
        } catch (Exception e) {
            String msg = "" + StringDecoder.decode(new byte[]{}, "");
            OneTrackLogger.error(ALGORITHM, msg);
        }

        return res;
    }
}
