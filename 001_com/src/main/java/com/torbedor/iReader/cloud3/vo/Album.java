package com.torbedor.iReader.cloud3.vo;

/**
 * An audio album of the user's cloud shelf; its type is 26 or 27, the album's book type.
 */
public class Album extends CloudBookInfo {
    public int id;
    /** When the user got the album, in seconds. */
    public long assetsTime;

    @Override
    public String getBookId() {
        return String.valueOf(id);
    }

    @Override
    public String getBookName() {
        return name;
    }

    @Override
    public long getTime() {
        // assetsTime is in seconds; getTime gives milliseconds like the other entries, so 1700
        // gives 1700000.
        return assetsTime * 1000L;
    }
}
