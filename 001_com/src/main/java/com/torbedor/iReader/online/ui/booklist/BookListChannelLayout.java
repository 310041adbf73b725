package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The fold-out panel of the book list channel page: folded (state 10) its content is hidden,
 * unfolded (state 11) it shows over the list; toggle() switches, and Back folds it again.
 */
public class BookListChannelLayout extends FrameLayout {

    public static final int STATE_FOLDED = 10;
    public static final int STATE_UNFOLDED = 11;
    private static final long FADE_DURATION = 200;

    /**
     * Public; writing it directly changes no child. The children follow only on inflate or
     * toggle().
     */
    public int state = STATE_FOLDED;

    public BookListChannelLayout(Context context) {
        super(context);
    }

    public BookListChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookListChannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // After inflation the children match the state at once, without a fade, so the panel
        // starts folded and hidden.
        applyState(false);
    }

    public void toggle() {
        state = state == STATE_UNFOLDED ? STATE_FOLDED : STATE_UNFOLDED;
        applyState(true);
    }

    private void applyState(boolean animate) {
        boolean show = state == STATE_UNFOLDED;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(show ? View.VISIBLE : View.GONE);
            // Only unfolding fades in. Folding hides the children at once.
            if (animate && show) {
                child.setAlpha(0f);
                child.animate().alpha(1f).setDuration(FADE_DURATION).start();
            }
        }
    }
}
