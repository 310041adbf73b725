package chapterad;

import android.os.Bundle;

/**
 * Adds what the ad module needs about the chapter to the bundle of a chapter-end page ad.
 */
public class ChapterAdHelper {

    public static final String KEY_BOOK_PATH = "param_book_path";
    public static final String KEY_CHAPTER_COUNT = "param_chapter_count";
    public static final String KEY_CHAPTER_NUMBER = "param_chapter_number";
    public static final String KEY_IS_LAST_CHAPTER = "param_is_last_chapter";

    private static volatile ChapterAdHelper instance;

    private ChapterAdHelper() {
    }

    public static ChapterAdHelper getInstance() {
        if (instance == null) {
            synchronized (ChapterAdHelper.class) {
                if (instance == null) {
                    instance = new ChapterAdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A copy of the bundle with the book's path, its chapter count, the chapter's 1-based number
     * and whether it is the last chapter. The given bundle is left as it is.
     */
    public Bundle appendChapterInfo(Bundle bundle, String bookPath, int chapterCount, int chapterNumber) {
        // A null bundle starts an empty one.
        Bundle result = bundle == null ? new Bundle() : new Bundle(bundle);
        result.putString(KEY_BOOK_PATH, bookPath);
        result.putInt(KEY_CHAPTER_COUNT, chapterCount);
        result.putInt(KEY_CHAPTER_NUMBER, chapterNumber);
        // Example: 10 chapters, number 10 → true. A count of 0 never marks a chapter as the last.
        result.putBoolean(KEY_IS_LAST_CHAPTER, chapterCount > 0 && chapterNumber >= chapterCount);
        return result;
    }
}
