package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * A floating prompt laid into a parent view: a line of text, a confirm button ("去开启") and a close
 * icon, e.g. the reading page's "turn notifications on" bar. It reports its showing (onExpose) and
 * its clicks (onClickEvent) with the page it stands on; on a reading page also the book and the
 * chapter. In night mode it takes dark colors, and with the night shadow closed it is not dimmed.
 */
public class PointOutFloatLayout extends LinearLayout {

    private final ViewGroup mParent;
    private final FrameLayout.LayoutParams mParams;
    private final TextView mContentView;
    private final TextView mConfirmView;
    private final ImageView mCloseView;
    private int mEventType;
    private String mScreenName;
    private String mBookId;
    private int mChapterId;
    private boolean mCloseNightShadow;

    /**
     * With a null parent, show() does nothing; params are used unchanged when the prompt is added.
     */
    public PointOutFloatLayout(Context context, ViewGroup parent, FrameLayout.LayoutParams params) {
        super(context);
        mParent = parent;
        mParams = params;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(12);
        setPadding(padding, padding, padding, padding);

        mContentView = new TextView(context);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mContentView.setMaxLines(2);
        mContentView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the text only the space left beside the button and the close
        // icon, so long text never pushes them out.
        addView(mContentView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mConfirmView = new TextView(context);
        mConfirmView.setText("去开启");
        mConfirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mConfirmView.setGravity(Gravity.CENTER);
        mConfirmView.setTextColor(Color.WHITE);
        int buttonPadding = Util.dipToPixel2(10);
        mConfirmView.setPadding(buttonPadding, Util.dipToPixel2(4), buttonPadding, Util.dipToPixel2(4));
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setCornerRadius(Util.dipToPixel2(14));
        buttonBg.setColor(0xFFE8554D);
        mConfirmView.setBackground(buttonBg);
        LayoutParams confirmParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmParams.leftMargin = Util.dipToPixel2(8);
        addView(mConfirmView, confirmParams);

        mCloseView = new ImageView(context);
        mCloseView.setImageResource(R.drawable.ic_close_float);
        int closeSize = Util.dipToPixel2(20);
        LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
        closeParams.leftMargin = Util.dipToPixel2(8);
        addView(mCloseView, closeParams);
        // Called last because it colors the children, which must exist by now.
        notifyDayNightThemeChange();
    }

    /** The page the prompt stands on: its type and its screen name. */
    public void setEventParams(int type, String screenName) {
        mEventType = type;
        mScreenName = screenName;
    }

    /** The book and the chapter of the reading page, sent with its events. */
    public void setReadEventParams(String bookId, int chapterId) {
        mBookId = bookId;
        mChapterId = chapterId;
    }

    public void setContentTextView(String text) {
        mContentView.setText(text);
    }

    /** True: the prompt keeps its own colors at night, without the dimming shadow. */
    public void setCloseNightShadow(boolean close) {
        mCloseNightShadow = close;
        notifyDayNightThemeChange();
    }

    public void setConfirmViewOnClickListener(View.OnClickListener listener) {
        mConfirmView.setOnClickListener(listener);
    }

    public void setCloseViewOnClickListener(View.OnClickListener listener) {
        mCloseView.setOnClickListener(listener);
    }

    /** Lays the prompt into its parent, once. */
    public void show() {
        if (mParent == null) {
            return;
        }
        // Added only when it has no parent, so a second show() does not add it twice; if it sits
        // in some other parent it is only made visible there.
        if (getParent() == null) {
            mParent.addView(this, mParams);
        }
        setVisibility(VISIBLE);
    }

    /** Takes the prompt out of its parent. */
    public void hide() {
        // Removes it from whatever parent holds it, not only mParent; visibility is left as is, so
        // a later show() adds it again.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void onExpose() {
        BEvent.showEvent(eventMap(null), true, null);
    }

    /** A click on the prompt, by the button's name (e.g. "关闭"). */
    public void onClickEvent(String buttonName) {
        BEvent.clickEvent(eventMap(buttonName), true, null);
    }

    private ArrayMap<String, String> eventMap(String buttonName) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // Type 0 is reported as "reading"; any other type as its number, e.g. 3 gives "3".
        map.put("page_type", mEventType == 0 ? "reading" : String.valueOf(mEventType));
        map.put("page_name", mScreenName == null ? "" : mScreenName);
        map.put("block_type", "push_float");
        // Book and chapter are sent only once setReadEventParams gave a non-null book id; an unset
        // chapter then goes out as "0".
        if (mBookId != null) {
            map.put("page_key", mBookId);
            map.put("cid", String.valueOf(mChapterId));
        }
        // Only clicks carry cli_res_type; the exposure event passes null.
        if (buttonName != null) {
            map.put("cli_res_type", buttonName);
        }
        return map;
    }

    /** Colors for the current day or night mode. */
    public void notifyDayNightThemeChange() {
        // Colors follow the night setting read at this moment, so this must be called again after
        // the mode changes.
        boolean night = PluginRely.getEnableNight();
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(Util.dipToPixel2(8));
        bg.setColor(night ? 0xFF2B2B2B : 0xFFFFFFFF);
        setBackground(bg);
        mContentView.setTextColor(night ? 0xFF8A8A8A : 0xFF222222);
        mCloseView.setAlpha(night ? 0.5f : 1f);
        // Alpha on the whole layout dims every child, the red button included; at night the close
        // icon ends at 0.5 × 0.6 = 0.3.
        setAlpha(night && !mCloseNightShadow ? 0.6f : 1f);
    }
}
