package com.xiaomi.onetrack.crypto;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AesUtilTest {

    /** Text that does not decrypt with the key gives null, as the byte helpers do, and no crash. */
    @Test
    public void textThatDoesNotDecryptGivesNull() {
        assertNull(AesUtil.decryptHex("00112233445566778899aabbccddeeff", "0123456789abcdef"));
        assertNull(AesUtil.decryptToString("ABEiM0RVZneImaq7zN3u_w", "0123456789abcdef"));
    }
}
