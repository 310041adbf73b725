package com.dorbetor.store;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Sends the feedback material of a container (its ad source, position, image size and extra
 * parameters) to the server's feedback endpoint, in the background.
 */
public class FeedbackSender {

    /** Size of the feedback image. */
    public enum ImageSize {
        SMALL("small"),
        LARGE("large");

        public final String value;

        ImageSize(String value) {
            this.value = value;
        }
    }

    public void send(final AdContainerConfig config, final AdDispatchListener listener) {
        BaseTask task = new BaseTask(HttpMethod.Post) {
            @Override
            public String getUrl() {
                return UrlConfig.Host.baseUrl + "/mob/mediation/feedback";
            }

            @Override
            public byte[] getBody() {
                JSONObject body = new JSONObject(config.extraParams == null ? new HashMap<String, String>() : config.extraParams);
                try {
                    body.put("ad_source", config.adSource);
                    body.put("position", config.adPosition);
                    if (config.dispatchListener != null) {
                        body.put("image_size", config.dispatchListener.value);
                    }
                    body.put("sv", SdkInfo.version);
                } catch (Exception ignored) {
                    // keys are plain strings
                }
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public void configureConnection(HttpURLConnection connection) {
                connection.setRequestProperty("Content-Type", "application/json");
            }

            @Override
            public String getName() {
                return "FeedbackSender";
            }
        };
        task.setListener(new MediaListener() {
            @Override
            public void onError(HttpResponse response) {
                if (listener == null) {
                    return;
                }
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    listener.onDispatched();
                } else {
                    listener.onDispatchFailed(new RequestError(String.valueOf(response.getCode()), "feedback not accepted"));
                }
            }

            @Override
            public void onEvent(RequestError result) {
                if (listener != null) {
                    listener.onDispatchFailed(result);
                }
            }
        });
        TaskExecutor.getInstance().post(task);
    }
}
