package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a server's public key (Base64 X.509): encrypting what is sent, and reading what the
 * server signed with its private key. Blocks of the key's size are handled one by one.
 */
public class RsaUtils {

    /**
     * ECB only means each block stands alone; run splits the data into blocks itself.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    static PublicKey publicKey(String base64Key) throws Exception {
        byte[] der = BASE64.decode(base64Key);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    private static byte[] run(int mode, byte[] data, String base64Key) throws Exception {
        PublicKey key = publicKey(base64Key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        // The modulus size rounded up to whole bytes: a 2048-bit key gives 256.
        int keyBytes = (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
        // PKCS#1 v1.5 padding takes 11 bytes, so 245 plain bytes fit into each 256-byte block.
        // Encrypted blocks are the full 256.
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each block goes through doFinal on its own, and the outputs are joined end to end. Empty
        // data answers an empty array.
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }

    /** The text encrypted with the public key, as Base64; null on failure. */
    public static String encrypt(String text, String base64Key) {
        // Null text answers null; a key or cipher failure is logged and also answers null.
        if (text == null) {
            return null;
        }
        try {
            return BASE64.encode(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), base64Key));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** Data the server encrypted with its private key, read with the public key. */
    public static byte[] decryptByPublicKey(byte[] data, String base64Key) throws Exception {
        if (data == null) {
            return null;
        }
        return run(Cipher.DECRYPT_MODE, data, base64Key);
    }

    /** As decryptByPublicKey, for Base64 text that stands for UTF-8 text. */
    public static String decryptStringByPublicKey(String base64Data, String base64Key) throws Exception {
        byte[] plain = decryptByPublicKey(BASE64.decode(base64Data), base64Key);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    public static String decrypt(String base64Data, String base64Key) throws Exception {
        return decryptStringByPublicKey(base64Data, base64Key);
    }
}
