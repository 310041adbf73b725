package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The privacy consent dialog body: an optional title, the text (with links, filled by the caller
 * through {@link #getContentView()}) and two buttons, reported to a {@link CheckDialogListener}.
 */
public class PrivacyDialogView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mLeft;
    private final TextView mRight;
    /**
     * Null until set. Clicks before then do nothing.
     */
    private CheckDialogListener mListener;

    public PrivacyDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = Util.dipToPixel(context, 20);
        setPadding(pad, pad, pad, Util.dipToPixel(context, 12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dipToPixel(context, 12));
        setBackgroundDrawable(bg);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mTitle.setTextColor(0xFF222222);
        mTitle.setGravity(Gravity.CENTER);
        // Hidden until setTexts brings a title that is not empty.
        mTitle.setVisibility(GONE);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContent = new TextView(context);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mContent.setTextColor(0xFF666666);
        mContent.setLineSpacing(0, 1.2f);
        LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = Util.dipToPixel(context, 12);
        addView(mContent, contentLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        LayoutParams buttonsLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonsLp.topMargin = Util.dipToPixel(context, 20);
        addView(buttons, buttonsLp);
        mLeft = button(context, 0xFF999999);
        mRight = button(context, 0xFFE8554D);
        // Width 0 with weight 1 on both gives the two buttons equal halves, whatever their text.
        LayoutParams leftLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(mLeft, leftLp);
        LayoutParams rightLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(mRight, rightLp);

        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the listener may be set or replaced after construction.
                if (mListener != null) {
                    mListener.onClickLeftBtn(v);
                }
            }
        });
        mRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickRightBtn(v);
                }
            }
        });
    }

    /**
     * Shared style of both buttons; only the colour differs. The 10 dp padding widens the touch
     * area.
     */
    private static TextView button(Context context, int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.setTextColor(color);
        int pad = Util.dipToPixel(context, 10);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** Title (hidden when empty), left and right button texts. */
    public void setTexts(String title, String left, String right) {
        mTitle.setText(title);
        // A null or empty title hides the row, so the text starts the dialog.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mLeft.setText(left);
        mRight.setText(right);
    }

    public TextView getContentView() {
        return mContent;
    }

    public void setCheckDialogListener(CheckDialogListener listener) {
        mListener = listener;
    }
}
