package com.torbedor.iReader.voice.entity;

import android.os.Bundle;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

/**
 * One chapter of an audio book: what the player plays (url, local file, token, position) and what
 * the batch download lists show. It travels in intents to the voice service, hence Serializable.
 */
public class ChapterBean extends DownloadData implements Serializable {

    /**
     * A fixed id keeps chapters serialized by one build readable by another, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int mBookId;
    public int mChapterId;
    /** The book's type (26 for bought-audio albums). */
    public int mType;
    public String mBookName;
    public String mChapterName;
    /** Id of the next chapter, 0 if unknown. */
    public int mNextId;
    /** Remote media url and local file of the chapter. */
    public String mMediaUrl;
    public String mFilePath;
    public String mToken;
    public int mQuality;
    /** Size of the audio file, as the server gives it. */
    public String mSize;
    /** Duration and position in the units the player reports. */
    public int mDuration;
    public int mPosition;
    /** Fraction played (0..1); -1 asks to start from the saved position. */
    public float percent;
    public int mBufferingProgress;
    /** Download state of the chapter. */
    public DownloadStatus mStatus = DownloadStatus.DEFAULT;
    /** 1 free, 0 paid. */
    public int isFree;
    /** 1 once bought. */
    public int isBuy;
    public boolean canDownload;
    /** Ask about mobile data before playing. */
    public boolean checkNet;
    /** Play without the fee check. */
    public boolean playFree;
    public boolean needPlayFeeGuide;
    /** Preview clip of a paid chapter. */
    public boolean isPreview;
    public String preAudioUrl;
    public int preAudioDuration;
    /** Milliseconds to seek by after the chapter is prepared. */
    public int seekBy;
    /** The last error of this chapter's playback; not part of the saved progress JSON. */
    public transient Exception error;

    @Override
    public String getBookId() {
        // The base type keys books by string, so the id becomes its decimal text; 0 gives "0".
        return String.valueOf(mBookId);
    }

    @Override
    public int getChapterId() {
        return mChapterId;
    }

    @Override
    public String getBookName() {
        return mBookName;
    }

    @Override
    public String getChapterName() {
        return mChapterName;
    }

    @Override
    public boolean isAsset() {
        // Any one of the three is enough: the base asset flag, a free chapter, or a bought one.
        return mIsAsset || isFree == 1 || isBuy == 1;
    }

    /** The position as the reading records keep it: "chapterId,position". */
    public String getReadPosition() {
        // For example, chapter 12 at position 34500 gives "12,34500".
        return mChapterId + "," + mPosition;
    }

    /** The chapter as a Bundle whose keys are the field names. */
    public Bundle bean2Bundle() {
        // Only these fields go into the Bundle. Download state, fee and network flags, buffering,
        // seekBy and error are left out, so they take their defaults wherever the Bundle is read
        // back.
        Bundle bundle = new Bundle();
        bundle.putInt("mBookId", mBookId);
        bundle.putInt("mChapterId", mChapterId);
        bundle.putInt("mType", mType);
        bundle.putString("mBookName", mBookName);
        bundle.putString("mChapterName", mChapterName);
        bundle.putInt("mNextId", mNextId);
        bundle.putString("mMediaUrl", mMediaUrl);
        bundle.putString("mFilePath", mFilePath);
        bundle.putString("mToken", mToken);
        bundle.putInt("mQuality", mQuality);
        bundle.putString("mSize", mSize);
        bundle.putInt("mDuration", mDuration);
        bundle.putInt("mPosition", mPosition);
        // -1 is passed through unchanged, so the receiver can still tell "start from the saved
        // position".
        bundle.putFloat("percent", percent);
        bundle.putInt("isFree", isFree);
        bundle.putInt("isBuy", isBuy);
        bundle.putBoolean("isPreview", isPreview);
        bundle.putString("preAudioUrl", preAudioUrl);
        bundle.putInt("preAudioDuration", preAudioDuration);
        return bundle;
    }
}
