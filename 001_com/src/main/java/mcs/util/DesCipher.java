/*
 * Decrypts Base64 text with DES, taking the key itself as a Base64 string.
 */
package mcs.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public abstract class DesCipher {
    private static Key buildDesKey(String keyStr) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // Flag 0 is Base64.DEFAULT. DESKeySpec uses the first 8 decoded bytes and throws
        // InvalidKeyException if fewer are given.
        DESKeySpec dESKeySpec = new DESKeySpec(Base64.decode(keyStr, 0));
        return SecretKeyFactory.getInstance("DES").generateSecret(dESKeySpec);
    }

    public static String decryptDes(String textStr, String keyStr) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Plain "DES" leaves the mode and padding to the provider's defaults, so the ciphertext
        // must have been made with the same defaults.
        Cipher instance = Cipher.getInstance("DES");
        // 2 = Cipher.DECRYPT_MODE
        instance.init(2, buildDesKey(keyStr));
        // The plaintext is read with the platform default charset and then trimmed, so any leading
        // or trailing whitespace in the decrypted text is lost.
        return new String(instance.doFinal(Base64.decode(textStr, 0)), Charset.defaultCharset()).trim();
    }
}
