/*
 * Base64-decodes a constant key and the given cipher text, passes both byte arrays to
 * ByteCipher.apply, and returns the output read as UTF-8.
 */
package cn.jy.ad.code;

import android.util.Base64;

import java.nio.charset.Charset;

public class StringCipher {
    public StringCipher() {
    }

    public static String decryptString(String cipherText) {
        byte[] data = "MzU5MjYxNzgyMzEyNjg1Ng==".getBytes();
        byte[] encrypted = data == null ? null : Base64.decode(data, 2);
        byte[] data2 = cipherText.getBytes();
        byte[] rawData = data2 == null ? null : Base64.decode(data2, 2);
        byte[] decrypted = ByteCipher.apply(encrypted, rawData);
        return new String(decrypted, Charset.forName("UTF-8"));
    }
}
