package com.torbedor.iReader.tools;

/**
 * Whether the storage for books is there and has room; StorageUtil's answers.
 */
public class SDCARD {

    public static boolean hasSdcard() {
        // StorageUtil answers at each call; nothing is kept here.
        return StorageUtil.isStorageAvailable();
    }

    public static boolean hasFreeSpace() {
        return StorageUtil.hasEnoughSpace();
    }
}
