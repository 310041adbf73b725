package com.galtedor.adsdk.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedor.adsdk.comm.image.SimpleImageLoadTask;

/**
 * The "gift box" pop-up over a reward video: the ad's icon, title, text and action. A tap on the
 * box counts as a tap on the ad only while box actions are allowed; the close text cancels.
 */
public class BoxDialog extends Dialog {
    private Listener listener;
    private LinearLayout root;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private TextView actionView;
    /**
     * Set by setData. Until then, taps on the box are ignored.
     */
    private boolean canClick;
    /**
     * Screen point of the last ACTION_DOWN, passed with the up point to onBoxClick.
     */
    private float downX;
    private float downY;

    public BoxDialog(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are dp times density: 16 dp at density 3 gives 48 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(getContext());
        root.addView(iconView, new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        root.addView(titleView);
        descView = new TextView(getContext());
        descView.setTextColor(Color.DKGRAY);
        root.addView(descView);
        actionView = new TextView(getContext());
        actionView.setTextColor(Color.WHITE);
        actionView.setBackgroundColor(Color.rgb(0xFF, 0x6A, 0x00));
        actionView.setGravity(Gravity.CENTER);
        actionView.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(actionView);
        TextView close = new TextView(getContext());
        close.setText(android.R.string.cancel);
        close.setPadding(pad, pad, pad, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener hears it, so the box is already gone when onCancel
                // runs.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        root.addView(close);
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are screen-based, so the points do not depend on where the box
                // sits.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP && canClick && listener != null) {
                    listener.onBoxClick(downX, downY, event.getRawX(), event.getRawY());
                }
                // Returning true takes the whole gesture, so the ACTION_UP arrives here after the
                // ACTION_DOWN.
                return true;
            }
        });
        setContentView(root);
        // Runs from onCreate, so on the first show only, not on every show.
        if (listener != null) {
            listener.onOpen();
        }
    }

    /** Fills the box; call after show(). style 1 shows the text below the title, others hide it. */
    public void setData(String title, String desc, String iconUrl, String actionDesc, int style, boolean canClick) {
        this.canClick = canClick;
        // The views exist only after onCreate, which show() triggers. Called earlier, only
        // canClick is kept and the texts are dropped.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        descView.setText(desc);
        // The text shows only for style 1 when there is text.
        descView.setVisibility(style == 1 && !TextUtils.isEmpty(desc) ? View.VISIBLE : View.GONE);
        actionView.setText(actionDesc);
        if (!TextUtils.isEmpty(iconUrl)) {
            new SimpleImageLoadTask(iconView).load(iconUrl);
        }
    }

    public interface Listener {
        /** The box was tapped, from (downX, downY) to (upX, upY) on the screen. */
        void onBoxClick(float downX, float downY, float upX, float upY);

        void onOpen();

        void onCancel();
    }
}
