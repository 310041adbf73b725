package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.Util;

/**
 * The base header of the listening player (shown when neither newer header's test is active):
 * a large cover with the chapter and book titles under it, the add-to-shelf button, and the row of
 * remaining listening time with its unlock button (mTimerLayout).
 */
public class PlayerHeaderLayout extends LinearLayout {

    /**
     * Static sizes are computed once, when the class loads.
     */
    private static final int COVER_WIDTH = Util.dipToPixel2(120);
    private static final int COVER_HEIGHT = Util.dipToPixel2(160);

    private final BookCornersView mBookView;
    private final CoverBitmapDrawable mCoverBitmapDrawable;
    private final TextView mTvChapterTitle;
    private final TextView mTvBookTitle;
    private final TextView mAddBKShelf;
    /** The row of remaining listening time and its unlock button. */
    public final TimerLayout mTimerLayout;

    /** Remaining listening time and the button that extends it. */
    public static class TimerLayout extends LinearLayout {
        public final TextView mRemainTimeTv;
        public final TextView mUnLockTv;

        public TimerLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            mRemainTimeTv = new TextView(context);
            mRemainTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mRemainTimeTv.setTextColor(0x99FFFFFF);
            addView(mRemainTimeTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mUnLockTv = new TextView(context);
            mUnLockTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mUnLockTv.setText("延长时长");
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Util.dipToPixel2(12);
            addView(mUnLockTv, params);
        }
    }

    public PlayerHeaderLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int dp20 = Util.dipToPixel2(20);
        // Horizontal padding only; the cover sits at the top edge.
        setPadding(dp20, 0, dp20, 0);

        mBookView = new BookCornersView(context);
        mBookView.setClipCenter(true);
        // 15 (0x0F) rounds all four corners.
        mBookView.setCorners(Util.dipToPixel2(4), 15);
        // The cover drawable is the background, showing translucent white until a cover is set. It
        // gets mBookView so that setting a cover repaints that view.
        mCoverBitmapDrawable = new CoverBitmapDrawable(mBookView, 0x33FFFFFF);
        mBookView.setBackground(mCoverBitmapDrawable);
        addView(mBookView, new LayoutParams(COVER_WIDTH, COVER_HEIGHT));

        mTvChapterTitle = new TextView(context);
        mTvChapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTvChapterTitle.setTextColor(0xFFFFFFFF);
        mTvChapterTitle.setSingleLine();
        mTvChapterTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams chapterParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chapterParams.topMargin = Util.dipToPixel2(16);
        addView(mTvChapterTitle, chapterParams);

        mTvBookTitle = new TextView(context);
        mTvBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mTvBookTitle.setTextColor(0x99FFFFFF);
        mTvBookTitle.setSingleLine();
        mTvBookTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams bookParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookParams.topMargin = Util.dipToPixel2(6);
        addView(mTvBookTitle, bookParams);

        mAddBKShelf = new TextView(context);
        mAddBKShelf.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        LayoutParams shelfParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shelfParams.topMargin = Util.dipToPixel2(10);
        addView(mAddBKShelf, shelfParams);

        mTimerLayout = new TimerLayout(context);
        // Hidden until bound data asks for the time row.
        mTimerLayout.setVisibility(GONE);
        LayoutParams timerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timerParams.topMargin = Util.dipToPixel2(12);
        addView(mTimerLayout, timerParams);
    }

    public void bindData(TTSPlayPage.VoicePlay voicePlay) {
        // A null bean leaves the header as it was.
        if (voicePlay == null) {
            return;
        }
        mTvChapterTitle.setText(voicePlay.chapterName);
        mTvBookTitle.setText(voicePlay.bookName);
        updateCountDownTimerUi(voicePlay.isShowTimer,
                UtilTools.millisecondsConvertToHMS(voicePlay.remainFreeTime).toString(), voicePlay.canUnlock);
        updateAddShelfStatus(voicePlay);
    }

    public void updateAddShelfStatus(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) {
            return;
        }
        // The label and its dimmed color tell whether the book is already on the shelf.
        if (voicePlay.isInBookShelf) {
            mAddBKShelf.setTextColor(0x4DFFFFFF);
            mAddBKShelf.setText("已加书架");
        } else {
            mAddBKShelf.setTextColor(0xFFFFFFFF);
            mAddBKShelf.setText("加入书架");
        }
    }

    /** Shows or hides the time row; the unlock button is dimmed when it cannot be used. */
    public void updateCountDownTimerUi(boolean isShow, String timerText, boolean enable) {
        // A hidden row keeps its old text, but the unlock button's state is updated either way.
        mTimerLayout.setVisibility(isShow ? VISIBLE : GONE);
        if (isShow) {
            // An empty time shows as 00:00:00.
            mTimerLayout.mRemainTimeTv.setText("剩余听书时长：" + (TextUtils.isEmpty(timerText) ? "00:00:00" : timerText));
        }
        mTimerLayout.mUnLockTv.setEnabled(enable);
        // The dimmed color matches the disabled state; a disabled view does not deliver its click.
        mTimerLayout.mUnLockTv.setTextColor(enable ? 0xFFFFFFFF : 0x4DFFFFFF);
    }

    public void setChapterTitle(String chapterTitle) {
        mTvChapterTitle.setText(chapterTitle);
    }

    /**
     * All five views share one listener, which must tell them apart by view, for example through
     * the getters below.
     */
    public void setViewOnClickListener(View.OnClickListener listener) {
        mTvBookTitle.setOnClickListener(listener);
        mTvChapterTitle.setOnClickListener(listener);
        mBookView.setOnClickListener(listener);
        mAddBKShelf.setOnClickListener(listener);
        // The unlock button shares this listener even while the time row is hidden.
        mTimerLayout.mUnLockTv.setOnClickListener(listener);
    }

    public BookCornersView getBookView() {
        return mBookView;
    }

    public CoverBitmapDrawable getCoverBitmapDrawable() {
        return mCoverBitmapDrawable;
    }

    public TextView getAddToShelfView() {
        return mAddBKShelf;
    }

    public TextView getTvBookTitle() {
        return mTvBookTitle;
    }

    public TextView getTvChapterTitle() {
        return mTvChapterTitle;
    }
}
