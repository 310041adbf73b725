/*
 * Caches the chapter IDs that the server marked as ad-free, for one book at a time, and mirrors
 * them to a per-book file from PATH. loadForBook binds the cache to a book and lazily reads that
 * file, isNoAdChapter checks membership, and recordChapterAdShown adds IDs and rewrites the file.
 * IDs are kept as ",id," segments in one StringBuilder.
 */
package app.ads;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ChapterAdCache {

    private static ChapterAdCache instance = null;

    private StringBuilder noAdChapIds;
    /**
     * -1 means no book is bound; reset restores it together with a null cache.
     */
    private int bookId = -1;

    private ChapterAdCache() {
    }

    public static ChapterAdCache getInstance() {
        if (instance == null) {
            synchronized (ChapterAdCache.class) {
                instance = new ChapterAdCache();
            }
        }
        return instance;
    }

    /**
     * 加载缓存的不显示广告章节
     *
     * @param bookId 书籍本地ID
     */
    public void loadForBook(int bookId) {
        if (this.bookId == -1) {
            this.bookId = bookId;
        }

        // Opening a different book drops the cached IDs, so the next block reloads from that
        // book's file.
        if (this.bookId != bookId) {
            reset();
            this.bookId = bookId;
        }

        if (noAdChapIds == null) {
            String adData = Util.readString(PATH.getBookChapAdShowFilePath(bookId));
            if (TextUtils.isEmpty(adData)) {
                noAdChapIds = new StringBuilder();
            } else {
                noAdChapIds = new StringBuilder(adData);
            }
            LOG.I("Chap_AD", "开书无广告章节=" + noAdChapIds.toString());
        }
    }

    /**
     * 判断章节是否为免广告章节
     *
     * @param currentChapId 章节本地ID
     */
    public boolean isNoAdChapter(int currentChapId) {

        if (noAdChapIds != null) {
            LOG.I("Chap_AD", "mpNoAdChapIds=" + noAdChapIds.toString());
        }
        // A null cache, before any loadForBook, always answers false.
        boolean isNoAdChapter = noAdChapIds != null && noAdChapIds.indexOf("," + currentChapId + ",") != -1;
        LOG.I("Chap_AD", "currentChapIndex=" + currentChapId + "，是否是免广告章节:" + isNoAdChapter);
        return isNoAdChapter;
    }

    /**
     * 重置缓存的不显示广告章节
     */
    public void reset() {
        noAdChapIds = null;
        bookId = -1;
    }


    public void recordChapterAdShown(int showAd, int bookId, int chapId) {
        LOG.I("Chap_AD", "服务端给的数据=chapId=" + chapId + ",是否显示广告:" + showAd);

        // A value of 1 means the server shows ads here, so only other values are recorded as
        // ad-free.
        if (showAd == 1) {
            return;
        }

        // Binding first guarantees that noAdChapIds is non-null below; recording for another book
        // switches the cache to that book.
        loadForBook(bookId);

        // 添加到开书无广告章节
        String adPath = PATH.getBookChapAdShowFilePath(bookId);
        if (!TextUtils.isEmpty(noAdChapIds)) {
            // Appending 7 then 9 yields ",7,,9,"; the doubled comma between entries keeps every ID
            // wrapped for the lookup.
            if (noAdChapIds.indexOf("," + chapId + ",") == -1) {
                noAdChapIds.append("," + chapId + ",");
                Util.writeString(adPath, noAdChapIds.toString());
            }
        } else {
            noAdChapIds.append("," + chapId + ",");
            Util.writeString(adPath, noAdChapIds.toString());
        }
        LOG.I("Chap_AD", "添加无广告章节=" + chapId);
        LOG.I("Chap_AD", "目前无广告章节=" + noAdChapIds.toString());
    }
}
