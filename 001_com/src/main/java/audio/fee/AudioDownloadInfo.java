/*
 * Holds the fields of one audio download request and copies them to and from an Android Bundle.
 * toBundle writes each field under an "m"-prefixed key, plus the derived first chapter id.
 * fromBundle reads back only the book id, chapter ids, URL, token, error and the download and buy
 * flags; the other fields keep their Java defaults.
 */
package audio.fee;

import android.os.Bundle;

import java.util.ArrayList;

public class AudioDownloadInfo {
    public int bookId;
    public ArrayList<Integer> chapterIds;
    public String mediaUrl;
    public String token;
    public String type;
    public String audioFormat;

    public Exception error;
    public boolean isDownload;
    public boolean isBuy;
    public boolean isCacheAsset;
    public int status;
    public int retryCount;
    public int quality;

    /**
     * A null info gives a null Bundle, so callers must handle null in both directions.
     */
    public static Bundle toBundle(AudioDownloadInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("mBookId", info.bookId);
        bundle.putIntegerArrayList("mChapterIds", info.chapterIds);
        // Stored as a separate key so a reader can get the first chapter without the list; it is
        // -1 when the list is null or empty.
        bundle.putInt("mChapterId", info.getChapterId());
        bundle.putString("mMediaUrl", info.mediaUrl);
        bundle.putString("mToken", info.token);
        bundle.putString("mType", info.type);
        bundle.putSerializable("mError", info.error);
        bundle.putBoolean("mIsDownload", info.isDownload);
        bundle.putBoolean("mIsBuy", info.isBuy);

        bundle.putBoolean("mIsCacheAsset", info.isCacheAsset);
        bundle.putInt("mStatus", info.status);

        return bundle;
    }

    public static AudioDownloadInfo fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        AudioDownloadInfo info = new AudioDownloadInfo();
        info.bookId = bundle.getInt("mBookId");

        info.chapterIds = bundle.getIntegerArrayList("mChapterIds");

        info.mediaUrl = bundle.getString("mMediaUrl");
        info.token = bundle.getString("mToken");
        // The error is cast only when present, so a missing key leaves error null.
        if (bundle.getSerializable("mError") != null) {
            info.error = (Exception) bundle.getSerializable("mError");
        }
        info.isDownload = bundle.getBoolean("mIsDownload");
        info.isBuy = bundle.getBoolean("mIsBuy");
        return info;
    }

    /**
     * 获得章节id
     */
    public int getChapterId() {
        // Returns the first list entry, so [12, 15] gives 12; a null or empty list gives -1.
        if (chapterIds != null && chapterIds.size() > 0) {
            return chapterIds.get(0);
        }
        return -1;
    }
}
