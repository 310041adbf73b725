package app.crypto;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static final String DEFAULT_KEY = "PLACEHOLDER_KEY_";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String key, String content) {
        byte[] encryptedText = null;
        try {
            Key secretKey = buildKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec spec = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
            encryptedText = cipher.doFinal(content.getBytes());
        } catch (Exception x) {
            x.printStackTrace();
        }
        if (encryptedText == null) {
            encryptedText = new byte[0];
        }
        return new String(Base64.encode(encryptedText, Base64.DEFAULT)).trim();
    }

    /**
     * 获取密钥
     */
    private static Key buildKey(String key) throws Exception {
        try {
            // 生成密钥
            return new SecretKeySpec(key.getBytes(), "AES");
        } catch (Exception x) {
            x.printStackTrace();
            throw x;
        }
    }
}
