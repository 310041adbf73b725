package com.torbedor.iReader.message;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.NotifyDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.NotifyDialog;

/**
 * A pushed message while the app is open shows as a banner at the top of the current screen;
 * while the app is in the background it goes out as a system notification instead.
 */
public class MessagePopManager {

    /**
     * This is milliseconds, so 5 seconds.
     */
    private static final long SHOW_DURATION = 5000;

    /** Whether the message must be a notification: the app is not in front, or has no screen. */
    public static boolean shouldNotify() {
        // With no current activity, a banner has nowhere to show.
        return !APP.sIsFontground || APP.getCurrActivity() == null;
    }

    /** The banner: entrance as its title, content below; a tap opens url. */
    public static void showPop(final String content, final String url, final String entrance) {
        final Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The views are built on the UI thread, so showPop can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final NotifyDialog dialog = new NotifyDialog(activity);
                NotifyDialogView view = new NotifyDialogView(activity);
                view.bindTitle(entrance);
                view.bindDesc(content);
                view.bindClose(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner is dismissed first so it does not stay over the page that
                        // opens.
                        dialog.dismiss();
                        // With an empty url, a tap only closes the banner.
                        if (!TextUtils.isEmpty(url)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("newActivity", true);
                            PluginRely.startActivityOrFragment(activity, url, bundle);
                        }
                    }
                });
                dialog.setContentView(view);
                dialog.setDuration(SHOW_DURATION);
                // This places the banner below the status bar, plus 10 dp.
                dialog.setOffset(PluginRely.getStatusBarHeight() + Util.dipToPixel(activity, 10));
                dialog.show();
            }
        });
    }
}
