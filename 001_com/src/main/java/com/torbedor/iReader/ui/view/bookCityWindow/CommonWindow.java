package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * A book-city window: a panel at the bottom of the screen holding a web page, with an optional
 * title bar (title, close button). Its height is a share of the screen (0 fills it). With
 * cancel-on-touch-outside, a tap above the page asks the window event listener to close it.
 * Style 0 dims the screen behind while shown; style 1 leaves it clear.
 */
public class CommonWindow extends AbsCommonWindow {

    private static final long ANIM_DURATION = 300;

    private LinearLayout mPanel;
    private LinearLayout mTitleBar;
    private TextView mTitleView;
    private ImageView mCloseView;
    private WindowWebView mWebView;
    private float mHeightRatio;
    /**
     * Defaults to true, so a tap above the page closes the window unless this is turned off.
     */
    private boolean mCanceledOnTouchOutside = true;
    private int mWindowStyle;
    /**
     * -1 means unset. It counts as 0, so any tap above the panel closes.
     */
    private int mWebViewTop = -1;

    public CommonWindow(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(0xFFFFFFFF);

        mTitleBar = new LinearLayout(context);
        mTitleBar.setOrientation(LinearLayout.HORIZONTAL);
        mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel(context, 16);
        // Only half padding on the right, because the close button brings its own 12dp padding.
        mTitleBar.setPadding(pad, 0, pad / 2, 0);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTitleView.setTextColor(0xFF222222);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title takes all free width at 48dp high, and the close button sits to its right.
        mTitleBar.addView(mTitleView, new LinearLayout.LayoutParams(0, Util.dipToPixel(context, 48), 1f));
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mCloseView = new ImageView(context);
        mCloseView.setImageResource(R.drawable.ic_close_window);
        int closePad = Util.dipToPixel(context, 12);
        mCloseView.setPadding(closePad, closePad, closePad, closePad);
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (windowEventListener != null) {
                    windowEventListener.onClose();
                }
            }
        });
        mTitleBar.addView(mCloseView);
        // The title bar starts hidden until setTitleBarVisible(true).
        mTitleBar.setVisibility(GONE);
        mPanel.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WindowWebView(context);
        // Height 0 with weight 1 lets the page fill whatever the title bar leaves.
        mPanel.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Pinned to the bottom, so a panel shortened by setHeightRatio leaves the space above it
        // free for outside taps.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mPanel, lp);
    }

    public void setWindowEventListener(WindowEventListener listener) {
        windowEventListener = listener;
    }

    public WindowWebView getWebView() {
        return mWebView;
    }

    /** The panel's height as a share of this window's height; 0 or less fills it. */
    public void setHeightRatio(float ratio) {
        mHeightRatio = ratio;
        requestLayout();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setAnimationEnabled(boolean enabled) {
        setAnimated(enabled);
    }

    public void setTitleBarVisible(boolean visible) {
        mTitleBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCloseButtonVisible(boolean visible) {
        // INVISIBLE, not GONE, so the title keeps the same width when the button is hidden.
        mCloseView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setWindowStyle(int style) {
        mWindowStyle = style;
    }

    /** Whether the screen behind is dimmed while the window shows. */
    public boolean hasBackgroundMask() {
        return mWindowStyle == 0;
    }

    public void setTitle(boolean show, String title) {
        // When show is false, the text is cleared but the bar's visibility is left as it is.
        mTitleView.setText(show ? title : "");
    }

    /** Where the page starts (in this window); taps above it count as outside. */
    public void setWebViewTop(int top) {
        mWebViewTop = top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewGroup.LayoutParams lp = mPanel.getLayoutParams();
        // Only a ratio strictly between 0 and 1 shortens the panel: 0.6 of a 2000px window gives
        // 1200px. A ratio of 1 or more, or an unknown height, fills the window.
        int wanted = mHeightRatio > 0 && mHeightRatio < 1 && height > 0
                ? (int) (height * mHeightRatio) : ViewGroup.LayoutParams.MATCH_PARENT;
        // Layout params are only reset on a change, since setting them requests another layout.
        if (lp.height != wanted) {
            lp.height = wanted;
            mPanel.setLayoutParams(lp);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the point where the finger lifts counts, so a drag that ends above the page also
        // closes.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mCanceledOnTouchOutside) {
            // Outside means above the panel's top plus the page offset. With the panel at 800px
            // and an offset of 96px, a lift at y=850 closes.
            int top = mPanel.getTop() + Math.max(0, mWebViewTop);
            if (event.getY() < top) {
                if (windowEventListener != null) {
                    windowEventListener.onClose();
                }
                return true;
            }
        }
        // The window takes every touch, so nothing behind it reacts while it shows.
        return true;
    }

    @Override
    protected Animation createShowAnimation() {
        // Slides up from one full height below into place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    @Override
    protected Animation createHideAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(ANIM_DURATION);
        // Fill-after keeps the view below the screen once the slide ends. Without it, the view
        // would snap back into place.
        animation.setFillAfter(true);
        return animation;
    }

    private boolean mShown;
    private int mWindowType;

    /** Set when the window comes on screen (its show animation starts). */
    public void setShown(boolean shown) {
        // Only a flag: it shows and hides nothing.
        mShown = shown;
    }

    public boolean isWindowShown() {
        return mShown;
    }

    /** Where the page starts, as the web view's top in the panel; taps above it count as outside. */
    public void setTopOffset(int top) {
        setWebViewTop(top);
    }

    /** Style 1: the window lays no mask of its own, so its host may tint the screen behind. */
    public boolean isTransparentMode() {
        // Any style other than 0 or 1 makes both hasBackgroundMask and isTransparentMode false.
        return mWindowStyle == 1;
    }

    /** Shows the page and its title once the page has sent it, or hides both. */
    public void showContent(boolean show, String title) {
        // INVISIBLE keeps the page's size, so hiding it does not shift the layout.
        mWebView.setVisibility(show ? VISIBLE : INVISIBLE);
        setTitle(show, title);
    }

    public void setWindowType(int type) {
        mWindowType = type;
    }

    public int getWindowType() {
        return mWindowType;
    }
}
