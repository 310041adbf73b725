/*
 * Shows a dialog asking whether to leave a rewarded ad while a countdown runs, and reports the
 * choice through ExitListener. onCreate inflates and sizes the window and keeps the message view.
 * The caller drives updateCountdown, which rewrites the message on each call. The cancel view
 * reports onExit, while the ok view and an expired countdown both report onCancel.
 */
package com.galtedor.adsdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtedor.adsdk.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class RewardExitDialog extends Dialog {
    private TextView messageView;
    /**
     * When null, clicks are only tracked and an expired countdown does nothing.
     */
    private ExitListener listener;

    public RewardExitDialog(@NonNull Context context) {
        super(context);
    }

    // shows the remaining seconds, or cancels the dialog once the countdown has run out
    public void updateCountdown(int second){
        // Before onCreate the message view is null, so calls made before the dialog is created are
        // ignored.
        if (messageView != null){
            if (second > 0){
                // Shows one more than the value passed: second = 4 formats the string with 5.
                messageView.setText(getContext().getResources().getString(R.string.mh_reward_exit_msg, second+1));
            } else {
                // Zero or a negative value triggers onCancel, the same callback as the ok view.
                if (listener!=null){
                    listener.onCancel();
                }
            }
        }
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh_dialog_reward_exit_layout);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On a 720-pixel-wide display the width works out to 604.8, stored as 604.
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // dialog spans 84% of the screen width
        layoutParams.width = (int) (point.x*0.84);
        getWindow().setAttributes(layoutParams);

        messageView = findViewById(R.id.mh_message_tv);
        findViewById(R.id.mh_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener!=null){
                    listener.onExit();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.mh_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    public interface ExitListener {
        void onExit();
        void onCancel();
    }

}
