package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Shows one bottom sheet at a time for the listen player (speed, timer, chapter list, voices). */
public final class BottomSheetDialogUtils {

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Holds at most one dialog. There is no locking, so call it from the main thread only.
     */
    private static final BottomSheetDialogUtils INSTANCE = new BottomSheetDialogUtils();

    private BottomSheetDialog mDialog;

    private BottomSheetDialogUtils() {
    }

    public static BottomSheetDialogUtils instance() {
        return INSTANCE;
    }

    public boolean isBottomDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            // dismiss can throw if the dialog's window is already gone. The reference is cleared
            // either way.
            try {
                mDialog.dismiss();
            } catch (Exception ignored) {
            }
            mDialog = null;
        }
    }

    public void showBottomDialog(View content, Context context) {
        showBottomDialog(content, context, null);
    }

    public void showBottomDialog(View content, Context context, final OnDismissListener listener) {
        show(content, context, listener, false);
    }

    /** Like {@link #showBottomDialog(View, Context)} with a close button above the content. */
    public void showBottomDialogWithClose(View content, Context context) {
        show(content, context, null, true);
    }

    private void show(View content, Context context, final OnDismissListener listener, boolean withClose) {
        if (content == null || context == null) {
            return;
        }
        // Only one sheet is shown at a time. Opening another dismisses the previous one, whose
        // dismiss listener still runs.
        dismissDialog();
        // A view can have only one parent. Content reused from an earlier sheet must leave it, or
        // adding it throws.
        detach(content);
        View root = content;
        if (withClose) {
            LinearLayout wrapper = new LinearLayout(context);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            ImageView close = new ImageView(context);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (32 * context.getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.gravity = Gravity.END;
            // Goes through dismissDialog so the held reference is cleared too.
            close.setOnClickListener(v -> dismissDialog());
            wrapper.addView(close, lp);
            wrapper.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root = wrapper;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setOnDismissListener(d -> {
            // The identity check keeps a late dismiss of a replaced dialog from clearing the
            // reference to the current one.
            if (mDialog == dialog) {
                mDialog = null;
            }
            if (listener != null) {
                listener.onDismiss();
            }
        });
        mDialog = dialog;
        dialog.show();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
