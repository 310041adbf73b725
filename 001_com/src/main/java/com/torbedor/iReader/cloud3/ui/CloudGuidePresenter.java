/*
 * Shows a one-time cloud sync guide dialog over the bookshelf fragment, as a popup of priority 2
 * in the PopupBase queue. canShow() lets the guide appear only after enable() and only while the
 * stored KEY_CLOUD_SYNC_GUIDE flag is still false. show() builds the dialog once and then shows
 * it. Either button calls finish(), which turns the bookshelf sync message back on, and closing
 * the dialog stores the flag so the guide is not offered again.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import popup.PopupBase;

public class CloudGuidePresenter extends PopupBase<BookShelfFragment> {

    public static boolean guideShownFlag = false;
    public static boolean newUserFlag = false;
    /** Set when the shelf switches to another signed-in account. */
    public static boolean accountChanged = false;

    private View rootView;
    private ViewGroup bookRootView;

    private ZYDialog dialog;
    private ImageView imageView;
    private TextView knowButton;
    private ImageView closeButton;
    private boolean syncGuideEnabled;

    private TextView hintView;
    /**
     * Preference key written by markNewUser(); no code here reads it.
     */
    private static final String KEY_CLOUD_NEW_USER_TAG = "cloud_new_user_tag";

    public CloudGuidePresenter(BookShelfFragment v) {
        super(v);
    }

    /**
     * Only a true argument writes the preference, so false leaves any stored value unchanged.
     */
    public static void markNewUser(boolean isNewUser) {
        if (isNewUser) {
            SPHelper.getInstance().setBoolean(KEY_CLOUD_NEW_USER_TAG, true);
        }
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean canShow() {
        // The guide must never have been closed while enabled, and enable() must have been called
        // since the last hide(). Without a fragment, show() has no activity to inflate into.
        if (!SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false) && syncGuideEnabled) {
            return getFragment() != null;
        }
        return false;
    }

    @Override
    public void finish() {
        // Sync messages are re-enabled only for an enabled guide; after hide(), finish() just
        // completes the popup.
        if (syncGuideEnabled) {
            BookshelfSyncManager.getInstance().enableSyncMessage();
        }
        super.finish();
    }

    @Override
    public void dismiss() {
        // View references are dropped even when the dialog is not showing, so the next show() sees
        // a null dialog and inflates a fresh layout.
        if (isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        rootView = null;
        imageView = null;
        knowButton = null;
        closeButton = null;
    }

    public void hide() {
        // Cleared before dismissing, so the dismiss listener, which checks this flag, does not
        // store the guide as seen.
        syncGuideEnabled = false;
        dismiss();
    }

    public void enable() {
        syncGuideEnabled = true;
    }

    public void restart() {
        reset();
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void show() {
        final Fragment fragment = getFragment();
        // The layout, listeners and dialog are built once and reused by later show() calls until
        // dismiss() nulls the dialog. getFragment() is not null-checked here; canShow() is what
        // requires a fragment.
        if (dialog == null) {
            rootView = View.inflate(fragment.getActivity(), R.layout.cloud_window, null);
            imageView = (ImageView) rootView.findViewById(R.id.cloud_image);
            knowButton = (TextView) rootView.findViewById(R.id.cloud_btn_know);
            closeButton = (ImageView) rootView.findViewById(R.id.cloud_close);
            bookRootView = (ViewGroup) rootView.findViewById(R.id.cloud_ralrario_root);
            hintView = (TextView) rootView.findViewById(R.id.cloud_hint_backup);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (v.getId() == R.id.cloud_btn_know) {
                        finish();
                    } else if (v.getId() == R.id.cloud_close_layout) {
                        finish();
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("tg", "0");
                        BEvent.event("cldButton", map);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            rootView.findViewById(R.id.cloud_close_layout).setOnClickListener(clickListener);
            knowButton.setOnClickListener(clickListener);

            dialog = ZYDialog.newDialog(fragment.getActivity()).setTheme(R.style.search_Dialog).setWindowFormat(PixelFormat.TRANSLUCENT).setGravity(Gravity.CENTER)
                    .setTransparent(true).setRootView(rootView).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // finish() runs on every dismissal, even after a button already called it, and
                    // the flag is stored only while the guide is still enabled.
                    finish();
                    if (syncGuideEnabled) {
                        SPHelper.getInstance().setBoolean("KEY_CLOUD_SYNC_GUIDE", true);
                    }
                }
            });
        }

        if (!isShowing()) {
            boolean isNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            dialog.show();
        }
    }
}
