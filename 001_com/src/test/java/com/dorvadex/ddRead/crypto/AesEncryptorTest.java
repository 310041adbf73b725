package com.dorvadex.ddRead.crypto;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AesEncryptorTest {

    @Test
    public void encryptedTextDecryptsBackWithTheKeyAsIv() throws Exception {
        // This key is 16 ASCII bytes, so it is an AES-128 key, and the same bytes serve as the IV.
        String key = "0123456789abcdef";
        String sealed = AesEncryptor.encrypt(key, "uid=42&book=7");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec(key.getBytes()));
        // The encryptor's output is Base64 text of the CBC ciphertext.
        byte[] plain = cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT));
        assertEquals("uid=42&book=7", new String(plain));
    }

    @Test
    public void badKeyGivesEmptyText() {
        // A 5-byte key is not a valid AES length. encrypt returns "" rather than throwing.
        assertEquals("", AesEncryptor.encrypt("short", "text"));
    }
}
