package com.torbedor.iReader.voice.entity;

import android.text.TextUtils;

/**
 * The rights to one downloaded or cached audio chapter: its url, token and token type, the
 * quality bought and the server's status for it. Saved next to the audio file.
 */
public class AlbumAssetBean {

    public int mAlbumId;
    public int mAudioId;
    /** The owner type of the album (the book type). */
    public int mType;
    public String mUrl;
    public String mToken;
    public String mTokenType;
    public int mQuality;
    public int mStatus;
    public String mVipCode;
    public int mDrmStatus;

    /** An asset is usable when it names its chapter and carries a token. */
    public boolean isValid() {
        // Both ids must be positive and the token non-empty. mUrl is not checked, so a valid asset
        // may have no url.
        return mAlbumId > 0 && mAudioId > 0 && !TextUtils.isEmpty(mToken);
    }
}
