/*
 * Decrypts strings through DesCipher.decryptDes with a key derived from a constant: the constant's
 * UTF-8 bytes have each adjacent pair swapped and are read back as UTF-8 text. decrypt returns an
 * empty string for empty input, and also when decryption throws, after logging the message through
 * McsLog.
 */
package mcs.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class McsStringDecrypter {
    public static final String mcsPackageName = "com.nearme.mcs";

    private static String decodeMcsKey() {
        byte[] src = swapBytePairs(toUtf8Bytes(mcsPackageName));
        if (src != null) {
            return new String(src, Charset.forName("UTF-8"));
        }
        return "";
    }

    /**
     * Never returns null: null text and an encoding failure both give an empty array.
     */
    public static byte[] toUtf8Bytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    // Swaps each pair of adjacent bytes in place; a trailing odd byte is left as is.
    public static byte[] swapBytePairs(byte[] array) {
        int i = 0;
        // For odd lengths the loop stops before the last index, keeping array[i + 1] in range.
        // Length 5 swaps (0,1) and (2,3) and leaves index 4; length 0 or 1 skips the loop. The
        // input array itself is changed and returned, and a null array throws.
        int end = array.length + -1;
        if (array.length % 2 == 0) {
            end = array.length;
        }
        while (i < end) {
            byte b = array[i];
            array[i] = array[i + 1];
            array[i + 1] = b;
            i += 2;
        }
        return array;
    }

    public static String decrypt(String cipherText) {
        if (!TextUtils.isEmpty(cipherText)) {
            try {
                return DesCipher.decryptDes(cipherText, decodeMcsKey());
            } catch (Exception e) {
                // The failure is logged and swallowed, so callers get an empty string just as for
                // empty input.
                McsLog.error("desDecrypt-" + e.getMessage());
            }
        }
        return "";
    }
}
