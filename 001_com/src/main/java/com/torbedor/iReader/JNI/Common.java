package com.torbedor.iReader.JNI;

/**
 * Native helpers of the engine library for the account backup file: CRC-checked load and save of
 * a byte buffer, and the in-place encoding of the buffer with a device key.
 */
public class Common {

    static {
        // Every native method here links against this library. It loads once, when the class is
        // first used.
        System.loadLibrary("UiControl");
    }

    /** Reads the file into buffer and checks its CRC. Returns a negative value when the data is bad. */
    public static native long FileLoadDataCRC(String path, byte[] buffer, int len);

    /** Writes buffer with its CRC to the file. Returns a negative value on failure. */
    public static native long FileSaveDataCRC(String path, byte[] buffer, int len);

    /** Decodes buffer in place with the given key. */
    public static native void DataDecode(byte[] buffer, int len, int key);

    /** Encodes buffer in place with the given key. */
    public static native void DataEncode(byte[] buffer, int len, int key);
}
