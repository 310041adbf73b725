package com.galtedor.adsdk.view.ext;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedor.adsdk.R;

/** Asks whether to stop the app download that is running; the answer goes to the listener. */
public class MhDownloadCancelDialog extends Dialog {
    private Listener listener;

    public MhDownloadCancelDialog(Context context) {
        super(context);
    }

    /**
     * With a listener set, neither button closes the dialog, so the listener must dismiss it; with
     * none, either button only dismisses.
     */
    public void setDownloadListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp of padding around the dialog; the buttons get half of it above and below their
        // text.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(getContext());
        message.setText(R.string.mh_download_cancel_msg);
        message.setTextColor(Color.BLACK);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad, 0, 0);
        final TextView cancel = new TextView(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button's view is passed, not the dialog's.
                if (listener != null) {
                    listener.onCancel(v);
                } else {
                    dismiss();
                }
            }
        });
        final TextView ok = new TextView(getContext());
        ok.setText(android.R.string.ok);
        ok.setPadding(pad, pad / 2, pad, pad / 2);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk(v);
                } else {
                    dismiss();
                }
            }
        });
        // Cancel comes first and OK last, both pushed to the end of the row.
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }

    public interface Listener {
        /** Stop the download. */
        void onOk(View dialogView);

        /** Keep downloading. */
        void onCancel(View dialogView);
    }
}
