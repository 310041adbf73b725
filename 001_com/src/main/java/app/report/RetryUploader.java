/*
 * Wraps an EventSender whose upload step posts through the handler registered in UploaderRegistry
 * and turns the response into backoff state. Any response with a positive code clears suspended.
 * An HTTP 200 JSON body whose message is success resets the backoff and reports success. Other 200
 * JSON bodies and codes from 500 to 600 schedule a retry, and a code of 0 or below sets suspended.
 * scheduleRetry stores the delay and count on the instance and reports them to the UploadClient
 * singleton; UploaderRegistry.send reads retryDelayMs.
 */
package app.report;

import env.AppEnv;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import transport.EventSender;
import upload.UploadClient;

public class RetryUploader {
    public volatile long retryDelayMs;
    public int retryCount;
    public EventSender sender;
    public boolean suspended;

    /**
     * The key given here is returned by the sender's key provider on every request.
     */
    public RetryUploader(final String key) {
        EventSender.KeyProvider keyProvider = new EventSender.KeyProvider() {
            @Override
            public String getKey() {
                return key;
            }
        };
        EventSender.Callback callback = new EventSender.Callback() {
        };

        this.sender = new EventSender(AppEnv.getContext(), keyProvider, callback) {

            @Override
            public boolean upload(String body, byte[] signInfo) {
                final BookDownloadHandler uploadHandler = UploaderRegistry.handler;
                // Without a registered handler the upload fails at once and no backoff state
                // changes.
                if (uploadHandler == null) {
                    return false;
                }
                UploadResponse response = ((UploadClient) uploadHandler).post(body, signInfo);

                if (response.code > 0) {
                    // 成功或失败（都会有response）
                    RetryUploader.this.suspended = false;

                    if (response.code == HttpURLConnection.HTTP_OK) {
                        // 服务器正常返回
                        final JSONObject responseJson = response.body;
                        if (responseJson != null) {

                            if ("success".equals(responseJson.opt("message"))) {
                                // 上传成功
                                RetryUploader.this.retryCount = 0;
                                RetryUploader.this.retryDelayMs = 0;
                                UploadClient.Holder.INSTANCE.onUploadResult(true, 0);
                                return true;
                            }
                            // 这里其实就是上传失败 但是没返回错误码
                            final boolean isCrash = responseJson.optInt("is_crash", 0) == 1;
                            final boolean dropData = "drop data".equals(responseJson.opt("message"));

                            if (!isCrash && !dropData) {
                                scheduleRetry(RetryUploader.this, false);

                            } else {
                                scheduleRetry(RetryUploader.this, true);
                            }
                            return false;
                        }
                    }

                    // Other codes, such as 4xx or a 200 with no JSON body, return false without
                    // scheduling a retry.
                    if (response.code >= HttpURLConnection.HTTP_INTERNAL_ERROR
                            && response.code <= 600) {
                        // 服务器故障
                        scheduleRetry(RetryUploader.this, false);

                    }
                    return false;
                }
                // No response code: the request itself did not go through
                RetryUploader.this.suspended = true;
                return false;
            }

        };
    }

    /**
     * With crash set, the delay becomes 1800000 ms (30 minutes) and the count becomes 3. Otherwise
     * counts 0, 1 and 2 give 300000, 900000 and 1800000 ms, any higher count keeps 1800000, and
     * each step adds one to the count.
     */
    public static void scheduleRetry(RetryUploader up, boolean crash) {
        if (crash) {
            up.retryDelayMs = 1800000L;
            up.retryCount = 3;
        } else {
            // Back off a little longer after each consecutive failure
            switch (up.retryCount) {
                case 0:
                    up.retryDelayMs = 300000L;
                    up.retryCount++;
                    break;
                case 1:
                    up.retryDelayMs = 900000L;
                    up.retryCount++;
                    break;
                case 2:
                    up.retryDelayMs = 1800000L;
                    up.retryCount++;
                    break;
                default:
                    up.retryDelayMs = 1800000L;
                    up.retryCount++;
            }
        }
        UploadClient.Holder.INSTANCE.onUploadResult(false, up.retryDelayMs);
    }
}
