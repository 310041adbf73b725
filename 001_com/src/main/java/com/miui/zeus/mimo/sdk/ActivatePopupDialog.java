/*
 * Shows an activation popup as a non-cancelable dialog over the activity that ActivityTracker
 * currently holds, and forwards its show, dismiss, cancel-click and open-click events to an
 * ActivatePopupListener. show builds an ActivatePopupStyleViewA and wires its two buttons. It then
 * schedules the popup's own dismissal after the popup's delay, sizes the window and shows the
 * dialog. Each instance registers with BackgroundMonitor when constructed and unregisters in
 * dismiss, and onAutoDismiss closes the dialog only when it is told the app is in the foreground.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.activate.ActivatePopupInfo;
import com.miui.zeus.mimo.sdk.activate.view.ActivatePopupStyleViewA;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import mimo_1011.strings.codec.StringDecoder;

public class ActivatePopupDialog implements ActivatePopup, PopupEventObserver {

    /**
     * Every method first passes its arguments, this field and a per-method number to PatchProxy;
     * when the result reports isSupported, that result is returned or the call ends, and the
     * method body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The dialog most recently created by show; dismiss sets it back to null only when it was
     * still showing.
     */
    private Dialog dialog;

    /**
     * Registering here means BackgroundMonitor events can reach this popup even before show is
     * called.
     */
    public ActivatePopupDialog() {
        BackgroundMonitor.getInstance().register(this);
    }

    @Override
    public void show(final ActivatePopupInfo popupInfo, final ActivatePopupListener listener) {
        if (PatchProxy.proxy(new Object[]{popupInfo, listener}, this, changeQuickRedirect, false, 176, new Class[]{ActivatePopupInfo.class, ActivatePopupListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null info shows nothing and calls no listener method.
        if (popupInfo == null) {
            return;
        }

        // ActivityTracker holds the activity weakly, so it may be null if it was never set or has
        // been collected; a finished activity is also rejected because showing a dialog on it
        // would fail.
        final Activity activity = ActivityTracker.getInstance().getActivity();
        if (activity == null || ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        final ActivatePopupStyleViewA view = ActivatePopupStyleViewA.create(activity);
        view.setTitle(buildTitle(popupInfo));
        // The buttons only notify the listener; closing the dialog after a click is left to the
        // listener, the delay timer or onAutoDismiss.
        view.setClickCancelBtn(new View.OnClickListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 181, new Class[]{View.class}, Void.TYPE).isSupported) {
                    // The click is reported to tracking on both the patched path and the normal
                    // path.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                ActivatePopupListener l = listener;
                if (l != null) {
                    l.onCloseClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.setClickOpenBtn(new View.OnClickListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 182, new Class[]{View.class}, Void.TYPE).isSupported) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                ActivatePopupListener l = listener;
                if (l != null) {
                    l.onActivateClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 延时后自动dismiss
        view.postDelayed(new Runnable() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 183, new Class[0], Void.TYPE).isSupported) {
                    return;
                }

                // Calls the outer dismiss; if the dialog is already gone this leaves it alone but
                // still unregisters from BackgroundMonitor.
                dismiss();
            }
        }, popupInfo.getDismissDelay());


        // Each call to show creates a new Dialog and replaces any earlier reference held in the
        // field.
        dialog = new Dialog(activity, Res.MimoDialogStyle);
        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onShow(DialogInterface dialog) {
                if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 184, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The show and dismiss callbacks fire however the dialog opens or closes,
                // including through the timer and onAutoDismiss.
                ActivatePopupListener l = listener;
                if (l != null) {
                    l.onShow();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 185, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
                    return;
                }
                ActivatePopupListener l = listener;
                if (l != null) {
                    l.onDismiss();
                }
            }
        });

        // The layout is applied before show so the window opens at its final width.
        applyWindowLayout(dialog);
        // With both flags off, neither touching outside nor the back key closes the popup.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void dismiss() {

        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 179, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Unregistering happens even when no dialog is showing, so after any dismiss call this
        // instance stops receiving background events.
        BackgroundMonitor.getInstance().unregister(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    private String buildTitle(@NonNull final ActivatePopupInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 177, new Class[]{ActivatePopupInfo.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }

        // The title is placed between fixed decoded pieces; a null or empty title contributes no
        // text, and the result is never null.
        return new StringBuilder(StringDecoder.decode(new byte[]{}, ""))
                .append(StringDecoder.decode(new byte[]{}, ""))
                .append(TextUtils.isEmpty(info.getTitle()) ? "" : info.getTitle())
                .append(StringDecoder.decode(new byte[]{}, ""))
                .append(StringDecoder.decode(new byte[]{}, ""))
                .toString();
    }

    /**
     * 设置window宽高
     */
    private void applyWindowLayout(@NonNull final Dialog dialog) {
        if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 178, new Class[]{Dialog.class}, Void.TYPE).isSupported) {
            return;
        }

        // Without a window or its attributes nothing is resized, and the dialog keeps the size its
        // style gives it.
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp == null) {
            return;
        }
        // 宽度=屏幕宽度-(左右边距各12dp)
        lp.width = AndroidUtils.getScreenWidth(SdkEnvironment.getAppContext()) - AndroidUtils.dpToPx(SdkEnvironment.getAppContext(), 12.0F) * 2;
        // The height follows the content; for the width, if dpToPx gives 36 px for 12 dp, a 1080
        // px screen yields 1080 − 36 × 2 = 1008 px, measured from the app context rather than the
        // activity.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onAutoDismiss(boolean isForeground) {
        if (PatchProxy.proxy(new Object[]{isForeground ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 180, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }

        // A false flag leaves the popup open.
        if (isForeground) {
            dismiss();
        }
    }
}
