package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.plugin.dync.PageRouter;

/**
 * The way into the cloud shelf and the cloud notes: both need a signed-in user. Without one the
 * login screen opens, launched by "Cloud", and it calls startCloud once the login succeeds.
 */
public class CloudLoginEntrance {

    private CloudLoginEntrance() {
    }

    /** Opens the cloud shelf when signed in, otherwise the login screen first. */
    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        if (AccountHelper.isLogin()) {
            startCloud(activity);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(LoginActivity.EXTRA_LAUNCHER_BY, LauncherByType.Cloud);
        AccountHelper.startLogin(activity, bundle);
    }

    public static void startEntrance(Activity activity) {
        open(activity);
    }

    public static void openCloudShelf(Activity activity) {
        open(activity);
    }

    /** Opens the cloud notes when signed in, otherwise after the login. */
    public static void openCloudNote(final Activity activity) {
        if (activity == null) {
            return;
        }
        AccountHelper.runAfterLogin(activity, new Runnable() {
            @Override
            public void run() {
                PageRouter.startPage(activity, PageRouter.buildPageUrl("ActivityMyCloudNoteList"), null);
            }
        });
    }

    /** Opens the cloud shelf page itself (the user is signed in). */
    public static void startCloud(Activity activity) {
        EntranceHelper.openCloud(activity);
    }
}
