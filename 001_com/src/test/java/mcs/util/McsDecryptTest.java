package mcs.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class McsDecryptTest {

    /**
     * The bare "DES" transformation uses the provider's default mode and padding. The key arrives
     * Base64-encoded, and Base64 flag 0 is DEFAULT.
     */
    private static String desEncrypt(String text, String base64Key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(Base64.decode(base64Key, 0))));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), 0);
    }

    @Test
    public void desCipherDecryptsWhatDesEncrypted() throws Exception {
        // Exactly 8 bytes, the length of a DES key.
        String key = Base64.encodeToString("k3y-8byt".getBytes(), 0);
        assertEquals("push payload", DesCipher.decryptDes(desEncrypt("push payload", key), key));
    }

    @Test
    public void mcsStringsDecryptWithThePairSwappedPackageKey() throws Exception {
        // "com.nearme.mcs" with each byte pair swapped
        String key = "oc.menraemm.sc";
        // McsStringDecrypter takes no key, so it must hold this same one.
        assertEquals("com.coloros.mcs", McsStringDecrypter.decrypt(desEncrypt("com.coloros.mcs", key)));
        assertEquals("", McsStringDecrypter.decrypt(""));
        // Empty input and this other text both come back as an empty string, not an exception.
        assertEquals("", McsStringDecrypter.decrypt("bm90IGRlcw=="));
    }
}
