/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns it as Base64 text. The key
 * string's bytes serve as both the AES key and the IV. Because the IV must be 16 bytes, only a
 * 16-byte key succeeds. Any failure is printed and yields an empty string, not an exception.
 */
package com.dorvadex.ddRead.crypto;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    private static final String TRANSFORMATION  = "AES/CBC/PKCS5Padding";


    public static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";

    /**
     * 加密，并返回Base64编码后的字符串
     */
    public static String encrypt(String key, String content) {
        byte[] result = null;
        try {
            Key secretKey = toSecretKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // getBytes uses the platform default charset, both here and for the content.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey,ivParameterSpec);
            result = cipher.doFinal(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Encoding an empty array makes a failed encryption return "" rather than null.
        if(result==null){
            result = new byte[0];
        }
        // trim removes the trailing newline that Base64.DEFAULT appends, but not the line breaks
        // it inserts inside long output.
        return new String(Base64.encode(result, Base64.DEFAULT)).trim();
    }

    private static Key toSecretKey(String key) throws Exception {
        try {
            return new SecretKeySpec(key.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
