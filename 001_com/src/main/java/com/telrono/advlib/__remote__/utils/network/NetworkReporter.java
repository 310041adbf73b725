package com.telrono.advlib.__remote__.utils.network;

import android.content.Context;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.core.ICliFactory;
import com.telrono.advlib.__remote__.core.proto.universe.MaterialImpl;
import com.telrono.advlib.__remote__.ui.incite.TraceReceiveBean;
import com.telrono.advlib.__remote__.utils.Logger;
import com.telrono.advlib.__remote__.utils.UrlParamBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the SDK's reports in the background: an ad's monitor urls (impression, click, video
 * progress), and events of an ad to the SDK's trace server. Failures are logged and dropped.
 */
public final class NetworkReporter {
    /**
     * One shared client, so every report reuses its connection pool and dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private NetworkReporter() {
    }

    /** Sends each monitor url once. */
    public static void reportUrls(String... urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            report(url, null, null);
        }
    }

    public static void reportUrlList(List<String> urls) {
        if (urls != null) {
            // Null entries in the list are skipped by the empty-url check in report.
            reportUrls(urls.toArray(new String[0]));
        }
    }

    /** Sends a monitor url with the given headers; data's values are added as query parameters. */
    public static void report(String url, Map<String, String> headers, Map<String, String> data) {
        // A null or empty url is dropped without a log.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        UrlParamBuilder target = new UrlParamBuilder(url);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                target.addParam(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request;
        try {
            // OkHttp rejects urls it cannot parse or that aren't http(s); catching it keeps one
            // bad url from stopping the rest of reportUrls.
            request = new Request.Builder().url(target.toString()).get();
        } catch (IllegalArgumentException e) {
            Logger.error(Logger.TAG, "bad report url: " + url);
            return;
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Null names or values are skipped because OkHttp's header() rejects them; a
                // repeated name replaces the earlier value.
                if (entry.getKey() != null && entry.getValue() != null) {
                    request.header(entry.getKey(), entry.getValue());
                }
            }
        }
        // Enqueued on OkHttp's threads, so a caller on the main thread never blocks.
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(Logger.TAG, "report failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closed to release the connection; the status is not checked, so an error
                // response counts as sent.
                response.close();
            }
        });
    }

    /** An event of an ad ("clkmagic2", ...) with its values, named by the ad's search and idea id. */
    public static void report(Context context, MaterialImpl material, String event, Map<String, String> args) {
        // Query order is kept: event, then search_id and idea_id, then args.
        UrlParamBuilder url = new UrlParamBuilder(ICliFactory.urlReport).addParam("event", event);
        if (material != null) {
            // Without a material the event is sent without ids.
            url.addParam("search_id", material.getSearchID()).addParam("idea_id", material.getIdeaId());
        }
        report(url.toString(), null, args);
    }

    /** An event of an ad whose values name it themselves (e.g. "opt_action"). */
    public static void report(Context context, MaterialImpl material, Map<String, String> args) {
        UrlParamBuilder url = new UrlParamBuilder(ICliFactory.urlReport);
        if (material != null) {
            url.addParam("search_id", material.getSearchID()).addParam("idea_id", material.getIdeaId());
        }
        report(url.toString(), null, args);
    }

    /** A trace event ("win_notice", "loss_notice") of the ad the bean names. */
    public static void report(Context context, TraceReceiveBean bean, String event, Map<String, String> args) {
        UrlParamBuilder url = new UrlParamBuilder(ICliFactory.urlReport).addParam("event", event);
        if (bean != null) {
            // ideaId goes out as decimal text; an empty searchId is sent as an empty parameter.
            url.addParam("search_id", bean.searchId).addParam("idea_id", bean.ideaId);
        }
        report(url.toString(), null, args);
    }
}
