package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** "Bind Alipay to withdraw" prompt of the reading page's cash rewards: a message, one button, a close. */
public class BookBrowserFloatTaskBindAliPayDialog extends Dialog {

    public interface OnBtnClickListener {
        void onClickButton();

        void onClickClose();
    }

    public BookBrowserFloatTaskBindAliPayDialog(Context context, String title, String buttonText,
                                                final OnBtnClickListener listener) {
        super(context);
        // Has to come before setContentView, which Android requires of window feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // All sizes below are dp times density. At 3.0 the dialog is 900 px wide, the button 660
        // by 132 px and the corner radius 36 px.
        float d = context.getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * d);
        root.setBackground(bg);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (24 * d);
        content.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setGravity(Gravity.CENTER);
        content.addView(titleView);

        TextView button = new TextView(context);
        button.setText(buttonText);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(Color.parseColor("#1677FF"));
        buttonBg.setCornerRadius(22 * d);
        button.setBackground(buttonBg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (220 * d), (int) (44 * d));
        lp.topMargin = pad;
        content.addView(button, lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both controls dismiss before the listener is told; with a null listener they
                // only close the dialog.
                dismiss();
                if (listener != null) {
                    listener.onClickButton();
                }
            }
        });
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (32 * d);
        // Added after the content, so the FrameLayout draws it on top, in the top-end corner.
        root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClickClose();
                }
            }
        });
        // The width is fixed at 300 dp; the height follows the content.
        setContentView(root, new ViewGroup.LayoutParams((int) (300 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            // A transparent window background, so only the rounded white root shows.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
