package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.ITTSHorizontalRecommend;
import com.torbedor.iReader.read.TtsNew.listener.ListenRecommendExposeListener;
import com.torbedor.iReader.tools.Util;

/**
 * A book of the listening page's similar-books row, three to a row: the cover (3:4) with the
 * name and the author under it. It tells its expose listener once at least half of it is on
 * screen.
 */
public class TTSHorizontalBookLayout extends LinearLayout implements ITTSHorizontalRecommend {

    protected FrameLayout mCoverContainer;
    protected BookCornersView mCoverView;
    protected TextView mTvName;
    protected TextView mTvAuthor;
    private ListenRecommendExposeListener mExposeListener;
    private final Rect mVisibleRect = new Rect();
    /**
     * Kept in a field so the same instance that was added on attach can be removed on detach.
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::checkExpose;

    public TTSHorizontalBookLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void init(Context context, int itemWidth) {
        // init can run again, so the old children are dropped first to avoid duplicate rows.
        removeAllViews();
        mCoverContainer = new FrameLayout(context);
        mCoverView = new BookCornersView(context);
        mCoverView.setClipCenter(true);
        mCoverView.setCorners(Util.dipToPixel2(4), 15);
        mCoverContainer.addView(mCoverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The cover is 3:4, with the height rounded down. For example, width 100 gives height 133.
        addView(mCoverContainer, new LayoutParams(itemWidth, itemWidth * 4 / 3));

        mTvName = new TextView(context);
        mTvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mTvName.setTextColor(0xFFFFFFFF);
        mTvName.setMaxLines(2);
        mTvName.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams nameParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = Util.dipToPixel2(8);
        addView(mTvName, nameParams);

        mTvAuthor = new TextView(context);
        mTvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mTvAuthor.setTextColor(0x80FFFFFF);
        mTvAuthor.setSingleLine();
        mTvAuthor.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams authorParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        authorParams.topMargin = Util.dipToPixel2(4);
        addView(mTvAuthor, authorParams);
    }

    @Override
    public void setBean(TTSPlayPage.RecommendItemBean bean) {
        // A bean set before init is ignored, because the child views don't exist yet.
        if (bean == null || mCoverView == null) {
            return;
        }
        mCoverView.loadImage(bean.picUrl);
        mTvName.setText(bean.name);
        mTvAuthor.setText(bean.author);
    }

    @Override
    public View getPlayButton() {
        // This layout has no play button, so callers get null.
        return null;
    }

    @Override
    public void setExposeListener(ListenRecommendExposeListener listener) {
        mExposeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
        // Posted so the first check runs after layout. While attaching, the height is still 0.
        post(this::checkExpose);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the tree observer would keep calling checkExpose after the view leaves the
        // window.
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    private void checkExpose() {
        // Height 0 means the view is not laid out yet. The half-visible test below would then pass
        // trivially, since 0 * 2 >= 0.
        if (mExposeListener == null || !isShown() || getHeight() == 0) {
            return;
        }
        // At least half of the height must be visible. The check runs on every scroll change, and
        // onExpose fires each time it passes, so the listener must drop repeats.
        if (getGlobalVisibleRect(mVisibleRect) && mVisibleRect.height() * 2 >= getHeight()) {
            mExposeListener.onExpose();
        }
    }
}
