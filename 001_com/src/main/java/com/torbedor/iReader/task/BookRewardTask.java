/*
 * Models one book reward task and claims it over HTTP. claim shows a cancellable progress dialog
 * and sends a signed request carrying the task, book and user. On a reply whose code is 0 it sets
 * claimed and posts the callback to the UI thread. Any other code toasts the server's msg, and a
 * network or JSON failure toasts a generic error.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import app.push.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 单本书奖励任务项模型 */
public class BookRewardTask {

    /** 任务类型 */
    public int type;

    public String bookId;
    public String bookType;
    public String source;
    public String detail;

    /** 任务 ID，领取时传入 */
    public int taskId;

    public int score;

    public int version;

    public boolean claimed;

    /**
     * Kept so that cancelling the dialog can abort the request in flight; each call to claim
     * replaces it.
     */
    private PluginRely.HttpChannelContainer httpChannel;

    /** 領取回调 */
    public interface TaskClaimCallback {
        void onClaimed(BookRewardTask task);
    }

    /**
     * Posts to the UI thread, and the null check there lets claim be called without a callback.
     */
    private void notifyListener(TaskClaimCallback listener) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClaimed(BookRewardTask.this);
                }
            }
        });
    }

    /**
     * 領取该任务，成功后更新本地状态并回调通知。
     *
     * @param callback 領取結果回调（在主线程回调）
     */
    public void claim(final TaskClaimCallback callback) {
        // A task that is already claimed returns at once, with no dialog and no request.
        if (claimed) return;

        PluginRely.showProgressDialog("领取中...", new PluginRely.IPluginOnDialogEventListener() {
            @Override
            public void onCancel(Object pvalue) {
                if (httpChannel != null) httpChannel.cancel();
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("taskId", String.valueOf(taskId));
        params.put("bookId", bookId);
        params.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(params);
        // type is added after signParams runs, so signing sees only taskId, bookId and usr.
        params.put("type", String.valueOf(type));

        String url = UrlBuilder.buildQuery(params, "usr");
        url = URL.URL_GOLD_RECOMMEND_BOOK_PUSH + url;
        url = PluginRely.appendURLParam(url);
        url = PluginRely.appendURLParam(url);

        httpChannel = PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int plugType, Object objTag, Object... in) {
                switch (plugType) {
                    // 0 is the failure event and 5 the success event, whose objTag holds the reply
                    // text; both close the dialog first.
                    case 0:
                        PluginRely.hideProgressDialog();
                        PluginRely.showToast("领取失败，网络错误");
                        break;
                    case 5:
                        PluginRely.hideProgressDialog();
                        String result = String.valueOf(objTag);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("code", -1) != 0) {
                                PluginRely.showToast(json.optString("msg"));
                                return;
                            }
                            // claimed is set only when code is 0; a missing code reads as -1 and
                            // counts as failure.
                            claimed = true;
                            notifyListener(callback);
                        } catch (JSONException ignored) {
                            PluginRely.showToast("领取失败，网络错误");
                        }
                        break;
                }
            }
        }, null);
    }
}
