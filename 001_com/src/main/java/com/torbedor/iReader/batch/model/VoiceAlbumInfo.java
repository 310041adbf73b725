package com.torbedor.iReader.batch.model;

import android.text.TextUtils;

/**
 * A downloaded audio album in the batch download lists: its id, name, cover, speaker and author,
 * the album type (26 audio book, 27 club album as a string), and how many programmes it holds
 * on the device and the bytes they take.
 */
public class VoiceAlbumInfo extends DownloadData {

    public int mVoiceAlbumId;
    public String mAlbumName;
    public String mAlbumType;
    public String mTotalPrograms;
    public String mAuthor;
    /** The speaker. */
    public String mPlayer;
    public String mPicUrl;
    public String mCoverPic;
    /** Programmes on the device. */
    public int count;
    /** Bytes they take. */
    public long storageSpace;
    /** When the album entry was written. */
    public long timeStamp;

    @Override
    public String getBookId() {
        return String.valueOf(mVoiceAlbumId);
    }

    @Override
    public int getChapterId() {
        // An album is a single entry, so its chapter id is always 0 and checkEquals matches on the
        // album id alone.
        return 0;
    }

    @Override
    public String getBookName() {
        return mAlbumName;
    }

    @Override
    public String getChapterName() {
        // An album has no chapters of its own, so its name stands for the chapter name.
        return mAlbumName;
    }

    /** The album type as a number, 0 when unknown. */
    public int getType() {
        try {
            // Surrounding spaces are trimmed; text that is not a number gives 0, the same as
            // blank.
            return TextUtils.isEmpty(mAlbumType) ? 0 : Integer.parseInt(mAlbumType.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Author line of an audio book: the author, else the speaker. */
    public String getTingAuthor() {
        return TextUtils.isEmpty(mAuthor) ? mPlayer : mAuthor;
    }

    /** Speaker line of a club album, empty without a speaker. */
    public String getAlbumSpeakerDesc() {
        // Gives an empty string rather than null.
        return TextUtils.isEmpty(mPlayer) ? "" : mPlayer;
    }
}
