/*
 * Sends either one behavior event or a previously cached JSON array string to the real-time upload
 * URL as a single signed POST, then reports the outcome. The event constructor sets mode 1 and the
 * string constructor sets mode 2. The mode decides three things: whether the data is built from
 * the event or taken from cachedJson, whether it goes out as plain params or as a gzip-compressed
 * form body, and which of the listener callbacks can fire.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.GzipUtil;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeEventUploader implements Runnable {
    /**
     * run treats this response code like success and calls notifySuccess, even though it still
     * logs it as a non-zero code.
     */
    public static final int CODE_ALREADY_RECEIVED = 34102;
    public static final int MODE_FRESH = 1;
    public static final int MODE_RETRY = 2;
    private EventConfig config;
    private String cachedJson;
    private KafkaBehaviorEvent event;

    /**
     * Either MODE_FRESH (1) or MODE_RETRY (2), as set by the constructor that was used; run and
     * both notify methods branch on it.
     */
    public int mode = 1;

    /**
     * Wraps a single event in a one-element array; a null event gives "[]".
     */
    private String toJsonArrayString(JSONObject eventJson) {
        JSONArray array = new JSONArray();
        if (eventJson != null) {
            array.put(eventJson);
        }
        return array.toString();
    }

    /**
     * Produces a form-encoded string of key=value pairs joined by &, with each key and value
     * URL-encoded in charset. Example: {a:"x y", b:"1"} gives a=x+y&b=1 (pair order follows the
     * map's iteration order).
     */
    private byte[] encodeForm(Map<String, String> map, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> next : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(next.getKey(), charset));
            sb.append('=');
            sb.append(URLEncoder.encode(next.getValue(), charset));
        }
        return sb.toString().getBytes(charset);
    }

    /**
     * If a listener exists and its onFail returns true, nothing more happens here. Otherwise, and
     * only in fresh mode, the event is handed to BEvent.postUcEvent. A failed retry therefore
     * triggers nothing beyond the listener's onFail.
     */
    protected void notifyFailure() {
        if ((this.config == null || this.config.getUploadListener() == null || !this.config.getUploadListener().onFail()) && this.mode == 1) {
            BEvent.postUcEvent(this.event);
        }
    }

    /**
     * Only retries report success to the listener; a successful fresh upload calls no callback.
     */
    protected void notifySuccess() {
        if (this.config != null && this.config.getUploadListener() != null && this.mode == 2) {
            this.config.getUploadListener().onSuccess();
        }
    }

    public RealTimeEventUploader(KafkaBehaviorEvent kafkaBehaviorEvent, EventConfig eventConfig) {
        this.config = eventConfig;
        this.event = kafkaBehaviorEvent;
        this.mode = 1;
    }

    @Override
    public void run() {
        try {
            // The log below reads a net type of -1 as no network, so the upload fails without any
            // request being made.
            if (Device.getNetType() == -1) {
                notifyFailure();
                LOG.E("UserCenter", "post realTime event fail because of no network");
            } else {
                HttpRequest httpRequest = new HttpRequest(HttpRequest.METHOD_POST);
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                arrayMap.put("user_name", Account.getInstance().getUserName());
                arrayMap.put("compress_type", "gzip");
                // Fresh mode serializes the event at this point; retry mode reuses cachedJson,
                // which only the string constructor sets.
                String eventsJson = this.mode != 2 ? toJsonArrayString(this.event.buildEventJson()) : this.cachedJson;
                arrayMap.put("data", eventsJson);
                // Called after all three fields are in the map, so it signs the complete set.
                BaseAccountHandler.signParams(arrayMap);
                // Fresh mode hands the map to the request as params; retry mode encodes it as a
                // UTF-8 form string, gzips it and sends it as the body.
                if (this.mode != 2) {
                    httpRequest.setParams(arrayMap);
                } else {
                    httpRequest.setGzipEnabled(true);
                    httpRequest.setBody(GzipUtil.compress(encodeForm(arrayMap, "UTF-8")));
                }
                HttpResponse request = httpRequest.request(URL.URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER);
                // The body is parsed only for HTTP 200; its JSON code field then decides the
                // outcome, and a missing code reads as -1.
                if (request != null && request.statusCode == 200) {
                    String responseBody = request.body;
                    // A body that is not JSON throws and ends in the catch below, which reports a
                    // failure.
                    int code = new JSONObject(responseBody).optInt("code", -1);
                    if (code == 0) {
                        LOG.D("UserCenter", "post realTime event success ");
                        notifySuccess();
                        return;
                    }
                    LOG.E("UserCenter", "post realTime event fail because of return code is not zero");
                    // Any other non-zero code on a 200 response calls neither notifySuccess nor
                    // notifyFailure.
                    if (code == CODE_ALREADY_RECEIVED) {
                        notifySuccess();
                    }
                } else {
                    notifyFailure();
                    LOG.E("UserCenter", "post realTime event fail because of http response code  is not 200");
                }
            }
        } catch (Exception e) {
            // Covers request, compression and JSON errors alike; all of them go through the same
            // failure path as a non-200 response.
            LOG.E("UserCenter", "Exception " + e);
            notifyFailure();
        }
    }

    /**
     * Retry constructor: event stays null, which run and notifyFailure tolerate because mode 2
     * never reads it.
     */
    public RealTimeEventUploader(String json, EventConfig eventConfig) {
        this.config = eventConfig;
        this.cachedJson = json;
        this.mode = 2;
    }
}
