package com.galtedor.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.download.DownloadManager;

/**
 * Asks before an app download starts on a mobile network (AdDialogPolicy decides when). The
 * download, given in the "download_info" extra, starts only when the user agrees.
 */
public class AdDialogActivity extends Activity {
    public static final String EXTRA_DOWNLOAD_INFO = "download_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DownloadInfo2 info = (DownloadInfo2) getIntent().getSerializableExtra(EXTRA_DOWNLOAD_INFO);
        if (info == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(info.getTitle())
                .setMessage(R.string.mh_dialog_4g_content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.getInstance().startDownloadSkipDialog(info, true);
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
