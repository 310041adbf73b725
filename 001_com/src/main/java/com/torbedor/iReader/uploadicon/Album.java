package com.torbedor.iReader.uploadicon;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A picture folder (bucket) of the media store, or one picture in it, for the avatar picker.
 * Folders are equal when they have the same bucket id; pictures when they have the same media id.
 * It travels between the picker screens as an intent extra.
 */
public class Album implements Serializable {

    /** Media id of the picture (for a folder: of its newest picture). */
    public String mId;
    /** Bucket id; -1 for a single picture. */
    public int mBucketId = -1;
    /** Folder display name. */
    public String mAlbumName;
    /** File path of the picture (for a folder: of its newest picture). */
    public String mCoverUrl;
    public String mTitle;
    public String mMimeType;
    /** Number of pictures in the folder; 1 for a single picture. */
    public int mNum;
    public int mWidth;
    public int mHeight;
    /** Whether the shown thumbnail came from the system thumbnail store. */
    public boolean hasThum;
    /** Content uri used from Android P on instead of the file path; kept as text to stay serializable. */
    private String thumbUri;

    /** A folder: its newest picture's id and path, and the number of pictures seen so far. */
    public Album(String id, int bucketId, String albumName, String coverUrl, int num) {
        this.mId = id;
        this.mBucketId = bucketId;
        this.mAlbumName = albumName;
        this.mCoverUrl = coverUrl;
        this.mNum = num;
    }

    /** A single picture. */
    public Album(String id, String coverUrl, String albumName, String title, int num, int width,
                 int height, String mimeType) {
        this.mId = id;
        this.mCoverUrl = coverUrl;
        this.mAlbumName = albumName;
        this.mTitle = title;
        this.mNum = num;
        this.mWidth = width;
        this.mHeight = height;
        this.mMimeType = mimeType;
    }

    public void setThumbUri(Uri uri) {
        thumbUri = uri == null ? null : uri.toString();
    }

    /** The content uri set for Android P and later, else null. */
    public Uri getThumbUri() {
        return thumbUri == null ? null : Uri.parse(thumbUri);
    }

    /** A file uri of the picture path, whose getPath() is the path itself. */
    public Uri parseCoverUri() {
        if (TextUtils.isEmpty(mCoverUrl)) {
            return Uri.EMPTY;
        }
        return Uri.fromFile(new File(mCoverUrl));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Album)) {
            return false;
        }
        Album other = (Album) o;
        if (mBucketId != -1 || other.mBucketId != -1) {
            return mBucketId == other.mBucketId;
        }
        return mId != null && mId.equals(other.mId);
    }

    @Override
    public int hashCode() {
        return mBucketId != -1 ? mBucketId : (mId == null ? 0 : mId.hashCode());
    }
}
