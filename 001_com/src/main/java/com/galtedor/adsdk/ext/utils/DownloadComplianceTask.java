package com.galtedor.adsdk.ext.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.view.dialog.DownloadConfirmDialog;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the app details behind a GDT download-confirm URL and asks the user with
 * {@link DownloadConfirmDialog}; the answer goes back through the SDK's callback. When the details
 * cannot be fetched the download is cancelled.
 */
public class DownloadComplianceTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "adsdk_NAI";

    private final Context context;
    private final ViewGroup adContainer;
    private final DownloadConfirmCallBack callBack;

    public DownloadComplianceTask(Context context, ViewGroup adContainer, DownloadConfirmCallBack callBack) {
        this.context = context;
        this.adContainer = adContainer;
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... urls) {
        // No URL gives null, which onPostExecute turns into a cancel.
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            return null;
        }
        try {
            // 10 s to connect and 10 s to read cap how long the user waits before the dialog or
            // the cancel.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS).build();
            // try-with-resources closes the response and its body on every path.
            try (Response response = client.newCall(new Request.Builder().url(urls[0]).get().build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    // A non-2xx status or a missing body falls through to null, which cancels the
                    // download.
                    return response.body().string();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "gdt download confirm info", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        // The given context comes first. The container's context is used only when none was given.
        Context showContext = context != null ? context : (adContainer != null ? adContainer.getContext() : null);
        JSONObject data = null;
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                data = json.optJSONObject("data");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "gdt download confirm parse", e);
        }
        // With no details, no context, or a finishing activity, no dialog is shown and the SDK is
        // told to cancel. The download never waits on an answer that cannot come.
        if (data == null || showContext == null
                || (showContext instanceof Activity && ((Activity) showContext).isFinishing())) {
            if (callBack != null) {
                callBack.onCancel();
            }
            return;
        }
        final Context dialogContext = showContext;
        DownloadConfirmDialog dialog = new DownloadConfirmDialog(dialogContext);
        dialog.setListener(new DownloadConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean is4g) {
                if (callBack != null) {
                    callBack.onConfirm();
                }
            }

            @Override
            public void onCancel() {
                if (callBack != null) {
                    callBack.onCancel();
                }
            }

            @Override
            public void onPrivacyDetailClick(String url) {
                openUrl(dialogContext, url);
            }

            @Override
            public void onPermissionsClick(String url) {
                openUrl(dialogContext, url);
            }

            @Override
            public void onAppInfoClick(String url) {
                openUrl(dialogContext, url);
            }
        });
        dialog.show();
        // optString gives "" for a missing key, so absent fields show empty rather than null.
        dialog.setInfo(data.optString("appName"), data.optString("versionName"), data.optString("authorName"),
                data.optString("privacyAgreement"), data.optString("permissionsUrl"),
                data.optString("permissions"), data.optString("descriptionUrl"), data.optString("description"));
    }

    private static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A URL no app can open is only logged; the dialog stays as it is.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "open " + url, e);
        }
    }
}
