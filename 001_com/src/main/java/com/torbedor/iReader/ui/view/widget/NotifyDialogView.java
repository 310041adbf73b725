package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The card of a top notify banner: a title and a description, an action button and a close
 * button. Empty texts hide their line.
 */
public class NotifyDialogView extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mDescView;
    private final TextView mBtnView;
    private final ImageView mCloseView;

    public NotifyDialogView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp inside on every side, on a white card with 8dp corners.
        int padding = Util.dipToPixel(context, 12);
        setPadding(padding, padding, padding, padding);
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(context, 8), Color.WHITE));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mDescView = new TextView(context);
        mDescView.setTextColor(Color.GRAY);
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mDescView.setMaxLines(2);
        mDescView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mTitleView);
        texts.addView(mDescView);
        // The text column takes the width left after the button and close icon, so long texts
        // ellipsize instead of pushing the button out.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mBtnView = new TextView(context);
        mBtnView.setTextColor(Color.WHITE);
        mBtnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int btnPadH = Util.dipToPixel(context, 12);
        int btnPadV = Util.dipToPixel(context, 5);
        mBtnView.setPadding(btnPadH, btnPadV, btnPadH, btnPadV);
        mBtnView.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(context, 14), 0xFFFF5A4D));
        LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.leftMargin = Util.dipToPixel(context, 8);
        addView(mBtnView, btnParams);

        mCloseView = new ImageView(context);
        mCloseView.setImageResource(R.drawable.ic_close_window);
        int closeSize = Util.dipToPixel(context, 20);
        LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
        closeParams.leftMargin = Util.dipToPixel(context, 8);
        addView(mCloseView, closeParams);
        // Stays hidden until bindClose(true, ...).
        mCloseView.setVisibility(GONE);
    }

    public void bindTitle(String title) {
        mTitleView.setText(title);
        // Null or "" hides the title line, and the description moves up.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void bindDesc(String desc) {
        mDescView.setText(desc);
        mDescView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    /** With a null listener a tap on the button goes to the card's own click listener. */
    public void bindBtn(String text, View.OnClickListener listener) {
        mBtnView.setText(text);
        // The listener below is set even when the button is hidden by empty text.
        mBtnView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        mBtnView.setOnClickListener(listener != null ? listener : new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the card's own click listener. The button still takes the tap either
                // way, so the card never sees the touch itself.
                performClick();
            }
        });
    }

    public void bindClose(boolean show, View.OnClickListener listener) {
        mCloseView.setVisibility(show ? VISIBLE : GONE);
        // Replaced on every call, so a null listener leaves the icon with no click action.
        mCloseView.setOnClickListener(listener);
    }

    public View getCloseView() {
        return mCloseView;
    }
}
