package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * The body of the dialog that asks to switch notifications on before a subscription reminder is
 * set: the message, then cancel and confirm. The listener hears which was tapped.
 */
public class AlbumAdapter extends LinearLayout implements View.OnClickListener {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private final TextView cancelView;
    private final TextView confirmView;
    private Listener listener;

    public AlbumAdapter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 20 dp around the body; the buttons reuse it as 20 dp at the sides and 10 dp above and
        // below.
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(context);
        messageView.setText(R.string.subscribe_notify_dialog_msg);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // Both buttons sit at the trailing edge, cancel first and confirm last.
        buttons.setGravity(Gravity.END);
        cancelView = new TextView(context);
        cancelView.setText(R.string.btn_cancel);
        cancelView.setPadding(padding, padding / 2, padding, padding / 2);
        cancelView.setOnClickListener(this);
        confirmView = new TextView(context);
        confirmView.setText(R.string.btn_ok);
        confirmView.setPadding(padding, padding / 2, padding, padding / 2);
        confirmView.setOnClickListener(this);
        buttons.addView(cancelView);
        buttons.addView(confirmView);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null) {
            // Views are compared by identity; only these two buttons have this as their click
            // listener.
            if (v == confirmView) {
                listener.onConfirm();
            } else if (v == cancelView) {
                listener.onCancel();
            }
        }
        // Tracked after the listener runs, for every tap on either button, even when no listener
        // is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
