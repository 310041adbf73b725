/*
 * Posts one zipped crash file as a multipart form to AdApi.crashUrl through OkHttp, together with
 * device and app fields. Only an HTTP 200 answer deletes the zip and its source crash file. The
 * call is asynchronous. On a network failure or any other status both files stay on disk for
 * CrashMonitor's next scheduled run.
 */
package com.galtedor.adsdk.crash;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.base.AdApi;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.IntentUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class CrashUploader {
    private static final String TAG = GaltedorSDK.TAG + "MhCrash";

    /**
     * f is the zip to send, sourceFile is the unzipped crash file, and ty goes out as the
     * immediate field. Exceptions while building the request are swallowed, so nothing is sent and
     * nothing is deleted.
     */
    public static void upload(final Context context, final File f, final File sourceFile, final int ty) {
        try {
            // Only the read timeout is set, to 15 seconds; the other timeouts keep OkHttp's
            // defaults.
            OkHttpClient client = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).build();
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", f.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), f))
                    .addFormDataPart("model", IntentUtils.getModel())
                    .addFormDataPart("manufacturer", IntentUtils.getManufacturer())
                    .addFormDataPart("os_version", IntentUtils.getOsVersion())
                    .addFormDataPart("sdk_version", GaltedorSDK.getVersion())
                    .addFormDataPart("app_id", GaltedorSDK.getInstance().getAppId())
                    .addFormDataPart("app_bundle_id", IntentUtils.getPackageName(context))
                    .addFormDataPart("did", AdApi.encryptDeviceInfo(context))
                    .addFormDataPart("immediate", String.valueOf(ty))
                    .build();
            // The X-Requested-With header is replaced by one with an empty value.
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(AdApi.crashUrl)
                    .removeHeader("X-Requested-With")
                    .addHeader("X-Requested-With", "")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    try {
                        LogUtil.error(TAG, "upload fail " + f.getName(), e);
                    } catch (Exception exp) {
                        // ignore
                    }
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    try {
                        LogUtil.info(TAG, "upload " + f.getName() + " code=" + response.code());
                        if (response.code() == 200) {
                            try {
                                // The source file is deleted first, so listCrashFiles will not
                                // offer it again even if deleting the zip then fails.
                                if (sourceFile != null) {
                                    boolean result = sourceFile.delete();
                                    LogUtil.info(TAG, "delete src=" + sourceFile.getName() + " r=" + result);
                                }
                            } catch (Exception e) {
                            }
                            if (f != null) {
                                boolean result = f.delete();
                                f.delete();
                                LogUtil.info(TAG, "delete file=" + f.getName() + " r=" + result);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
