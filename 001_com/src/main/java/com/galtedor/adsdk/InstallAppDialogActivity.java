package com.galtedor.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galtedor.adsdk.comm.ApkInstaller;

import java.io.File;

/**
 * Opened from the "download finished" notification: asks whether to install the app now and, if
 * so, starts the installer for the downloaded file and clears the notification.
 */
public class InstallAppDialogActivity extends Activity {
    private static final String EXTRA_NOTIFY_ID = "notify_id";
    private static final String EXTRA_SAVE_PATH = "save_path";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_PKG = "pkg_name";
    private static final String EXTRA_APK = "apk_path";

    public static Intent createIntent(Context context, int notifyId, String savePath, String title,
                                      String pkgName, String apkPath) {
        Intent intent = new Intent(context, InstallAppDialogActivity.class);
        intent.putExtra(EXTRA_NOTIFY_ID, notifyId);
        intent.putExtra(EXTRA_SAVE_PATH, savePath);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_PKG, pkgName);
        intent.putExtra(EXTRA_APK, apkPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent data = getIntent();
        final String apkPath = data.getStringExtra(EXTRA_APK);
        final String pkgName = data.getStringExtra(EXTRA_PKG);
        final int notifyId = data.getIntExtra(EXTRA_NOTIFY_ID, -1);
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(data.getStringExtra(EXTRA_TITLE))
                .setMessage(R.string.mh_download_finish_install)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context app = getApplicationContext();
                        Intent install = ApkInstaller.getInstallIntent(app, pkgName, new File(apkPath));
                        ApkInstaller.startInstall(app, pkgName, install);
                        if (notifyId != -1) {
                            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            if (nm != null) {
                                nm.cancel(notifyId);
                            }
                        }
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
