package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.ui.bean.ActivePopupBean;

/**
 * The "stay a little longer" reward card shown when the user leaves the reader: the popup's
 * title over a background image, a confirm button and a close button.
 */
public class RewardCardView extends Dialog {

    public interface OnActionListener {
        void onConfirmClick(RewardCardView card);

        void onCloseClick(RewardCardView card);

        void onDismiss();
    }

    private final ActivePopupBean mPopupBean;
    private final FrameLayout mRoot;
    private final TextView mTitle;
    /**
     * The scene is only stored for the caller; the card itself never reads it.
     */
    private int mScene;
    private OnActionListener mListener;

    public RewardCardView(Activity activity, ActivePopupBean popupBean) {
        super(activity);
        mPopupBean = popupBean;
        // The title feature has to be dropped before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;

        mRoot = new FrameLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are dp times density, so 24dp at density 3 is 72px. The doubled top padding (48dp)
        // keeps the title below the 32dp close button.
        int pad = (int) (24 * density);
        content.setPadding(pad, pad * 2, pad, pad);

        mTitle = new TextView(activity);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTextColor(Color.parseColor("#222222"));
        mTitle.setGravity(Gravity.CENTER);
        // A null bean shows an empty title.
        mTitle.setText(popupBean == null ? "" : popupBean.getTitle());
        content.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView confirm = new TextView(activity);
        confirm.setText("继续阅读");
        confirm.setTextColor(Color.WHITE);
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirm.setBackgroundColor(Color.parseColor("#E8554D"));
        LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams((int) (200 * density), (int) (44 * density));
        confirmLp.topMargin = pad;
        content.addView(confirm, confirmLp);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so onConfirmClick always comes before
                // onDismiss. The close button keeps the same order.
                if (mListener != null) {
                    mListener.onConfirmClick(RewardCardView.this);
                }
                dismiss();
            }
        });
        mRoot.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView close = new ImageView(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int closeSize = (int) (32 * density);
        mRoot.addView(close, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.END | Gravity.TOP));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseClick(RewardCardView.this);
                }
                dismiss();
            }
        });

        // The card is a fixed 300dp wide, which is 900px at density 3; its height follows the
        // content.
        setContentView(mRoot, new ViewGroup.LayoutParams((int) (300 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            // With a transparent window, only mRoot's own background (see setBackgroundImage)
            // shows behind the card.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // onDismiss fires for every way the card closes: confirm, close, back key or cancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    public ActivePopupBean getPopupBean() {
        return mPopupBean;
    }

    /** Which retention scene (popup type) the card is shown for. */
    public void setScene(int scene) {
        mScene = scene;
    }

    public int getScene() {
        return mScene;
    }

    public void setListener(OnActionListener listener) {
        mListener = listener;
    }

    /**
     * Until this is called, the card has no background at all, since the window is transparent.
     */
    public void setBackgroundImage(Drawable drawable) {
        mRoot.setBackground(drawable);
    }
}
