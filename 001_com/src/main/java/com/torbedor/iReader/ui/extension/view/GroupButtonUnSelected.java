package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.OnCompoundChangeListener;

/**
 * A row of up to three buttons (left, middle, right), none of which stays selected. The texts
 * come from {@link #setItemValue(Object[])} (String or CharSequence items; other items are shown
 * with toString); a tap reports the button's index and item to the
 * {@link OnCompoundChangeListener}.
 */
public class GroupButtonUnSelected extends LinearLayout {

    private Object[] mItems = new Object[0];
    private int mTextColor;
    /**
     * The mHas flags record whether a colour was set, since any int, including 0, is a valid
     * colour.
     */
    private boolean mHasTextColor;
    private int mColorLeft;
    private int mColorMiddle;
    private int mColorRight;
    private boolean mHasLeft;
    private boolean mHasMiddle;
    private boolean mHasRight;
    private int mBgLeft;
    private int mBgMiddle;
    private int mBgRight;
    private OnCompoundChangeListener mListener;

    public GroupButtonUnSelected(Context context) {
        this(context, null);
    }

    public GroupButtonUnSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Text colour of all buttons, as a colour resource. */
    public void setColor(int colorRes) {
        mTextColor = getResources().getColor(colorRes);
        mHasTextColor = true;
    }

    public void setColorLeft(int color) {
        mColorLeft = color;
        mHasLeft = true;
    }

    public void setColorMiddle(int color) {
        mColorMiddle = color;
        mHasMiddle = true;
    }

    public void setColorRight(int color) {
        mColorRight = color;
        mHasRight = true;
    }

    /** Background drawables of the right, left and middle buttons. */
    public void setBackgroundID(int right, int left, int middle) {
        // Note the parameter order: right, left, middle. 0 leaves that button's default
        // background.
        mBgRight = right;
        mBgLeft = left;
        mBgMiddle = middle;
    }

    public void setItemValue(Object[] items) {
        // null becomes an empty array, so show then builds no buttons.
        mItems = items == null ? new Object[0] : items;
    }

    public void setCompoundChangeListener(OnCompoundChangeListener listener) {
        mListener = listener;
    }

    /** Shows the first count items as buttons (at most three). */
    public void show(int count) {
        // count is clamped to 0..min(3, items). With 5 items, count 4 gives three buttons and a
        // negative count gives none.
        build(Math.min(Math.max(count, 0), Math.min(3, mItems.length)));
    }

    /** Shows all items; the index and flag are kept for callers that mark a default button. */
    public void show(int selectedIndex, boolean enabled) {
        build(Math.min(3, mItems.length));
        setEnabled(enabled);
    }

    private void build(int count) {
        // Rebuilds from scratch, so each show replaces the earlier buttons and their listeners.
        removeAllViews();
        int pad = Util.dipToPixel(getContext(), 10);
        for (int i = 0; i < count; i++) {
            final int index = i;
            final Object item = mItems[i];
            final TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            button.setPadding(pad, pad, pad, pad);
            // A null item shows empty text.
            button.setText(item == null ? "" : (item instanceof CharSequence ? (CharSequence) item : item.toString()));
            if (mHasTextColor) {
                // The common colour is applied first, so a position colour set below overrides it.
                button.setTextColor(mTextColor);
            }
            // A single button counts as right, not left, so it takes the right colour and
            // background. With two buttons there is no middle one.
            boolean left = i == 0 && count > 1;
            boolean right = i == count - 1;
            if (left) {
                if (mHasLeft) {
                    button.setTextColor(mColorLeft);
                }
                if (mBgLeft != 0) {
                    button.setBackgroundResource(mBgLeft);
                }
            } else if (right) {
                if (mHasRight) {
                    button.setTextColor(mColorRight);
                }
                if (mBgRight != 0) {
                    button.setBackgroundResource(mBgRight);
                }
            } else {
                if (mHasMiddle) {
                    button.setTextColor(mColorMiddle);
                }
                if (mBgMiddle != 0) {
                    button.setBackgroundResource(mBgMiddle);
                }
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Reports the text the button shows at tap time, together with the
                        // original item.
                        mListener.onCompoundChange(v, button.getText(), index, item);
                    }
                }
            });
            // Zero width with weight 1 gives all buttons equal widths.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
