package com.torbedor.iReader.app;

/**
 * The Android id as a request parameter carries it: EncodeUtil's form.
 */
public class AndroidIdCipher {

    /**
     * A null or empty id goes to EncodeUtil as it is.
     */
    public static String encrypt(String androidId) {
        return EncodeUtil.encode(androidId);
    }
}
