package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;

/**
 * The listen button of the reader. It knows the book and chapter it stands for and shows
 * whether that book is being listened to now.
 */
public class ReadTTSButtonLayout extends LinearLayout {

    private final ImageView iconView;
    private String bookId = "";
    private int chapterIndex;
    private String theme = "";

    public ReadTTSButtonLayout(Context context) {
        this(context, null);
    }

    public ReadTTSButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindBook(String bookId, int chapterIndex) {
        setBookInfo(bookId, chapterIndex);
    }

    public void setBookInfo(String bookId, int chapterIndex) {
        // A null id is kept as an empty string, so getBookId never returns null.
        this.bookId = bookId == null ? "" : bookId;
        this.chapterIndex = chapterIndex;
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /**
     * Selected while this book is the one being listened to.
     */
    public void updateState() {
        boolean listening;
        try {
            // Any exception from the TTS checks counts as not listening. An id that is not a
            // number is passed on as 0.
            listening = TTSEntryUtils.isTTSReady() && TTSEntryUtils.isCurrentBook(null, parseId(bookId));
        } catch (Exception e) {
            listening = false;
        }
        // The selected state is all this method changes. It stays as set until updateState or
        // refreshState runs again.
        setSelected(listening);
    }

    public void refreshState() {
        updateState();
    }

    public void updateTheme(String theme) {
        this.theme = theme == null ? "" : theme;
        // The theme is only stored. Changing it re-runs the listening check.
        refreshState();
    }

    /**
     * Any id that is not a plain decimal int yields 0. That includes null and values out of int
     * range, such as "3000000000".
     */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 0;
        }
    }
}
