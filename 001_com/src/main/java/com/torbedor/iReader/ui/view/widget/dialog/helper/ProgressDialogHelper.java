/*
 * Shows one reusable progress popup with a text message, centred on a transparent background. The
 * popup is built on first use and then reused with new text, cancelability and night-mode styling.
 * show goes through showMessage, which only replaces the text while the popup is visible;
 * otherwise it calls showDialog, which either refreshes the cached dialog or builds one through
 * buildDialog. A cancel fires the listener registered by setDialogListener once, under a lock that
 * release also takes. dismissDialog drops the cached dialog, so the next show inflates a new one.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.concurrent.locks.ReentrantLock;

public class ProgressDialogHelper {
    /**
     * Assigned only by createDialogView, so it is non-null only after a dialog has been built;
     * showDialog and showMessage write the message into it.
     */
    private TextView messageView;
    private Context context;
    private ZYDialog dialog;

    /**
     * Shared by the cancel callback and release, so the listener and tag are not cleared while
     * onCancel is calling them.
     */
    private ReentrantLock lock = null;
    private APP.DialogCancelListener cancelListener;
    private Object cancelTag;
    /**
     * Night setting the current dialog view was last styled for; showDialog compares it with the
     * live config and restyles only when the two differ. It stays false if a dialog is built
     * directly through buildDialog.
     */
    private boolean nightMode = false;

    public ProgressDialogHelper(Context context) {
        this.context = context;
        lock = new ReentrantLock();
    }

    public ZYDialog buildDialog(String message, DialogInterface.OnDismissListener listener) {
        return buildDialog(message, true, listener);
    }

    public ZYDialog buildDialog(String message, boolean cancelable, DialogInterface.OnDismissListener listener) {
        return buildDialog(message, cancelable, true, listener);
    }

    /**
     * Builds only when no dialog is cached; a later call returns the existing dialog and ignores
     * every argument, including message and listener. cancelOnBack is captured by the key
     * listener: when it is false, the back key is still consumed but does nothing, and touching
     * outside is disabled too.
     */
    public ZYDialog buildDialog(String message, boolean cancelable, boolean cancelOnBack, DialogInterface.OnDismissListener listener) {
        if (dialog == null) {
            dialog = ZYDialog.newDialog(context)
                    .setTheme(R.style.DialogFullScreen)
                    .setGravity(Gravity.CENTER)
                    .setUseAnimation(false)
                    .setWindowWidth(WindowManager.LayoutParams.WRAP_CONTENT)
                    .setBackgroundResource(R.color.transparent)
                    .setRadius(APP.getResources().getDimensionPixelSize(R.dimen.dialog_circle_radius))
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(cancelable)
                    .setRootView(createDialogView(message))
                    .setOnDismissListener(listener)
                    .create();
            try {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Fires the registered listener at most once, because it is cleared right
                        // after the call; setDialogListener must run again before a later cancel
                        // reports anything.
                        try {
                            lock.lock();
                            if (cancelListener != null) {
                                cancelListener.onCancel(cancelTag);
                                cancelListener = null;
                            }
                            lock.unlock();
                        } catch (Exception e) {
                        }
                    }
                });

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Handles only the down event of the back key and always consumes it, so
                        // the dialog's own back handling never runs; every other key returns false
                        // and falls through.
                        if (ProgressDialogHelper.this.dialog != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (cancelOnBack) {
                                ProgressDialogHelper.this.dialog.cancel();
                            }
                            return true;
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
            }
        }

        return dialog;
    }

    private ViewGroup createDialogView(String message) {
        // Inflated with the application context and no parent. The background and bar colour are
        // picked from the night flag at build time, and showDialog repeats the same styling when
        // that flag later changes.
        ViewGroup mRootView = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.base_text_progress, null);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            mRootView.setBackgroundResource(R.drawable.pop_list_shadow_neight);
        } else {
            mRootView.setBackgroundResource(R.drawable.pop_list_shadow);
        }

        MaterialProgressBar progressBar = (MaterialProgressBar) mRootView.findViewById(R.id.alert_progressBar_id);
        progressBar.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color.theme_color_font)));

        // Kept in a field so later shows can replace the text without rebuilding the view.
        messageView = (TextView) mRootView.findViewById(R.id.alert_text_show_id);
        messageView.setTextColor(Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_tertiary)));

        messageView.setText(message);

        return mRootView;
    }

    public APP.DialogCancelListener getDialogListener() {
        return cancelListener;
    }

    /**
     * 设置关闭监听
     */
    public void setDialogListener(APP.DialogCancelListener listener, Object tag) {
        cancelListener = listener;
        cancelTag = tag;
    }

    public void showDialog(String message, DialogInterface.OnDismissListener listener) {
        showDialog(message, true, listener);
    }

    /**
     * With a cached dialog, installs a dismiss wrapper that clears the cancel listener before
     * forwarding. It then updates cancelability and text, and restyles the background and bar
     * colour if night mode flipped since the last styling. Without a dialog, it records the night
     * flag and builds one; on that first path the wrapper is not installed, so the first dismiss
     * calls listener directly.
     */
    public void showDialog(String message, boolean cancelable, DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    cancelListener = null;
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }

                }
            });
            dialog.setCancelable(cancelable);
            messageView.setText(message);

            if (nightMode != ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
                View view = dialog.getRootView();
                if (view != null) {
                    if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                        view.setBackgroundResource(R.drawable.pop_list_shadow_neight);
                    } else {
                        view.setBackgroundResource(R.drawable.pop_list_shadow);
                    }

                    MaterialProgressBar progressBar = (MaterialProgressBar) view.findViewById(R.id.alert_progressBar_id);
                    progressBar.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color.theme_color_font)));

                }
            }
        } else {
            nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            dialog = buildDialog(message, cancelable, listener);
        }

        dialog.show();
    }

    /**
     * Replaces the text only while the popup is visible; when it is hidden or was never built, the
     * popup is shown as cancelable with no dismiss listener.
     */
    private void showMessage(String message) {
        if (dialog != null && dialog.isShowing()) {
            messageView.setText(message);
        } else {
            showDialog(message, true, null);
        }
    }

    public void show(String message) {
        try {
            // A null or empty message falls back to the loading string resource, and any exception
            // thrown while showing is swallowed.
            if (message == null || message.equals("")) {
                showMessage(APP.getString(R.string.tip_loading));
            } else {
                showMessage(message);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dialog.cancel runs the OnCancelListener before dismissing, so this path reports to the
     * cancel listener; hide and dismissDialog do not.
     */
    public void cancel() {
        if (dialog == null) return;
        dialog.cancel();
    }

    /**
     * Dismisses and then posts app message 920008, even if the popup was not showing; the dialog
     * stays cached for reuse.
     */
    public void hide() {
        if (dialog == null) return;
        dialog.dismiss();
        APP.sendEmptyMessage(920008);
    }

    /**
     * Unlike hide, this also forgets the cached dialog, so the next show inflates a fresh view and
     * attaches new listeners.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public boolean isDialogProgressShown() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Clears the cancel listener and tag under the same lock onCancel takes; the dialog reference
     * itself is kept.
     */
    public void release() {
        if (dialog == null) return;
        try {
            lock.lock();
            dialog.dismiss();
            dialog.setOnCancelListener(null);
            cancelListener = null;
            cancelTag = null;
            lock.unlock();
        } catch (Exception e) {
        }
    }
}
