package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Content of the dialog shown while the TTS plug-in downloads and installs: a spinner, a status
 * text ({@link #mProgress}) and a close button ({@link #mIvClose}) that cancels the download.
 */
public class TTSDownloadPluginView extends FrameLayout {

    /**
     * Public so the dialog's owner can update the status text, wire the close button and hide the
     * spinner.
     */
    public TextView mProgress;
    public ImageView mIvClose;
    public ProgressBar mProgressBar;

    public TTSDownloadPluginView(Context context) {
        super(context);
        int pad = dp(20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(pad, pad, pad, pad);

        mProgressBar = new ProgressBar(context);
        content.addView(mProgressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));

        mProgress = new TextView(context);
        mProgress.setTextColor(Color.parseColor("#333333"));
        mProgress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mProgress.setGravity(Gravity.CENTER);
        mProgress.setText("语音朗读插件下载中...");
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.topMargin = dp(12);
        content.addView(mProgress, textLp);

        // The content is added first, so the close button added after it is drawn on top and gets
        // touches over the content's corner.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mIvClose = new ImageView(context);
        mIvClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Sits in the top end corner with no margin, overlapping the content's 20dp padding.
        LayoutParams closeLp = new LayoutParams(dp(32), dp(32), Gravity.END | Gravity.TOP);
        addView(mIvClose, closeLp);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel. For example, 13dp at density 1.5 becomes 20px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
