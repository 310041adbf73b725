package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.CheckDialogListener;

/**
 * The content of a bottom dialog that asks a choice: a title, a text, two buttons and a close
 * icon. The listener is told which one was tapped.
 */
public class BottomDialogContentView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mDesc;
    private final TextView mLeftBtn;
    private final TextView mRightBtn;
    private final ImageView mClose;
    /**
     * Until a listener is set, taps on the buttons and the close icon do nothing.
     */
    private CheckDialogListener mListener;

    public BottomDialogContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 20 dp on every side, around the close icon, texts and buttons.
        int pad = dp(20);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);

        mClose = new ImageView(context);
        // A platform close icon, so no app resource is needed.
        mClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        LayoutParams closeParams = new LayoutParams(dp(24), dp(24));
        closeParams.gravity = Gravity.END;
        addView(mClose, closeParams);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setTextColor(0xFF222222);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDesc = new TextView(context);
        mDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDesc.setTextColor(0xFF666666);
        LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dp(12);
        addView(mDesc, descParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        mLeftBtn = button(context, 0xFF666666);
        mRightBtn = button(context, 0xFFFF7200);
        // Width 0 with weight 1 shares the row equally between the two buttons.
        buttons.addView(mLeftBtn, new LayoutParams(0, dp(44), 1));
        buttons.addView(mRightBtn, new LayoutParams(0, dp(44), 1));
        LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(20);
        addView(buttons, buttonsParams);

        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setListener is ignored rather than failing.
                if (mListener != null) {
                    mListener.onClickLeftBtn(v);
                }
            }
        });
        mRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickRightBtn(v);
                }
            }
        });
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickClose(v);
                }
            }
        });
    }

    /**
     * Only the look is set here; the labels come from updateDescText.
     */
    private TextView button(Context context, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        return button;
    }

    private int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel rather than truncating. For example, 20 dp at
        // density 2.625 is 52.5, which gives 53.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()) + 0.5f);
    }

    public void setListener(CheckDialogListener listener) {
        mListener = listener;
    }

    public void updateTitle(String title) {
        mTitle.setText(title);
    }

    /** Sets the text and the two buttons' labels. */
    public void updateDescText(CharSequence desc, String leftText, String rightText) {
        // The text and both labels change together, so one call sets up the whole choice.
        mDesc.setText(desc);
        mLeftBtn.setText(leftText);
        mRightBtn.setText(rightText);
    }
}
