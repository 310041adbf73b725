package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.task.ReadDurationTracker;

/**
 * Base of the reading-gold views shown on the reader's ad page. It keeps the book id, the read
 * timer, the theme tag and the page listeners; subclasses supply the view.
 */
public abstract class BaseGoldDrawable {

    /** Receives a page-turn action from a tap on the gold view's page area. */
    public interface OnPageTurnListener {
        void onPageTurn(int pageIndex);
    }

    protected final Context context;
    protected String bookId;
    protected String themeTag;
    protected ReadDurationTracker readTimer;
    protected OnPageTurnListener pageTurnListener;
    protected View.OnClickListener bookClickListener;
    protected View.OnClickListener goldClickListener;

    public BaseGoldDrawable(Context context) {
        this.context = context;
    }

    /** The view to add to the page; created on first call. */
    public abstract View getView();

    /** Rebinds the gold data (coins, durations) to the view. */
    public abstract void refresh();

    /** Reapplies the current day/night colours. */
    public abstract void refreshTheme();

    public void setActionListeners(OnPageTurnListener pageTurnListener, View.OnClickListener bookClickListener) {
        this.pageTurnListener = pageTurnListener;
        this.bookClickListener = bookClickListener;
    }

    /**
     * Only stores the tag; onThemeChanged also repaints through refreshTheme.
     */
    public void applyBackground(String themeTag) {
        this.themeTag = themeTag;
    }

    public void onThemeChanged(String themeTag) {
        // The tag is stored before refreshTheme runs, so the subclass repaints with the new one.
        applyBackground(themeTag);
        refreshTheme();
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setReadTimer(ReadDurationTracker readTimer) {
        this.readTimer = readTimer;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.goldClickListener = listener;
    }

    public void trackGoldClick(int bookId, String bookName) {
        // Takes the numeric id and sends it as a string; the stored bookId field is not used here.
        SensorsDataHelper.trackClickPage("read_click", String.valueOf(bookId), bookName);
    }

    /** Moves the view down by the given offset in px (top margin). */
    public void setTopOffset(int top) {
        // getView builds the view on its first call, so this may create it.
        View view = getView();
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // With margin params the offset becomes the top margin. Otherwise it replaces the top
        // padding, which moves the content inside the view rather than the view itself.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
            view.setLayoutParams(lp);
        } else {
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** Drops the listeners and the timer so the fragment can be collected. */
    public void release() {
        // bookId and themeTag stay set; only the listeners and the timer are dropped.
        pageTurnListener = null;
        bookClickListener = null;
        goldClickListener = null;
        readTimer = null;
    }
}
