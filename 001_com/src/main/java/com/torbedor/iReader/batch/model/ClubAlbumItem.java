package com.torbedor.iReader.batch.model;

/**
 * An album of the old club download folder, as its album file holds it, with what the scan adds:
 * how many programmes are on the device and the bytes they take.
 */
public class ClubAlbumItem {

    public int mAlbumId;
    public String mAlbumName;
    public int mAudioMaxCount;
    public String mPicUrl;
    public String mCoverPic;
    /** The speaker. */
    public String mPlayer;
    /**
     * count and storageSpace come from the scan, not from the album file.
     */
    public int count;
    public long storageSpace;
}
