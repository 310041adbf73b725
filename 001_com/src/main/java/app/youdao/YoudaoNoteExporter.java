/*
 * Exports a titled text to the note service, authorizing first when no valid saved token exists.
 * export stores the title and content, then either calls exportNote with the saved token or runs
 * authorizeAndExport. That OAuth flow saves the new token and then exports. Results come back
 * through callback, which allows one re-authorization per export call before showing a failure
 * toast.
 */
package app.youdao;

import android.app.Activity;
import android.os.Bundle;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;

import oauth.AccessToken;
import oauth.DownloadStateHandler;
import oauth.OAuthListener;

/**
 * Description : 获取笔记文章的数据，并发送给有道接口，保存笔记
 */

public class YoudaoNoteExporter {
    /**
     * Client credentials are shared by all instances. They are read from ThirdAuthHelper whenever
     * any one of them is null.
     */
    private static String redirectUrl;
    private static String clientSecret;
    private static String clientId;
    private String title;
    private String content;
    private Activity activity;
    private boolean exported;

    public YoudaoNoteExporter(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Youdao note exporter <init> params error");
        }
        this.activity = activity;
        if (clientId == null || clientSecret == null || redirectUrl == null) {
            clientId = ThirdAuthHelper.getAppKey(activity, "youdao");
            clientSecret = ThirdAuthHelper.getPlatformKey(activity, "youdao");
            redirectUrl = ThirdAuthHelper.getSiteUrl(activity, "youdao");
        }
    }

    /**
     * 对笔记文章的标题与内容发起保存笔记的请求
     *
     * @param title   标题
     * @param content 内容
     * @throws IllegalArgumentException
     */
    public void export(String title, String content) throws IllegalArgumentException {
        // Resets the one-retry guard that callback uses for this export.
        exported = false;
        if (title == null || content == null) {
            throw new IllegalArgumentException("Youdao note Exporter title or content is null");
        }
        this.title = title;
        this.content = content;
        // A saved but expired token is handled the same way as a missing one.
        AccessToken _token = DownloadStateHandler.loadToken(activity, "youdao");
        if (_token == null || !_token.isValid()) {
            authorizeAndExport();
        } else {
            exportNote(_token, clientId, this.title, this.content);
        }
    }

    private YoudaoCallback callback = new YoudaoCallback() {
        @Override
        public void onAuthFailed(boolean reAuth) {
            // exported is set only after a retry has started. A second re-authorization request in
            // the same export therefore shows the failure toast instead of looping.
            if (reAuth && !exported) {
                authorizeAndExport();
                exported = true;
            } else {
                APP.showToast(R.string.export_fail);
            }
        }

        @Override
        public void onSuccess(Bundle note) {
            APP.showToast(R.string.export_succ);
        }
    };


    /**
     * 当授权对象不存在,或者过期的时候
     * 需要重新发起授权
     */
    private void authorizeAndExport() {
        // The OAuth flow always starts on the activity's UI thread, whatever thread this is called
        // from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YoudaoAuthorizer.obtain(clientId, clientSecret, redirectUrl).authorize(activity, new OAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        if (values != null) {
                            AccessToken _token = AccessToken.fromBundle(values);
                            if (_token != null && _token.isValid()) {
                                DownloadStateHandler.saveToken(activity, "youdao", _token);
                                // Uses the title and content fields, so it exports whatever the
                                // latest export call stored.
                                exportNote(_token, clientId, title, content);
                                return;
                            }
                        }
                        APP.showToast(R.string.youdao_author_error);
                    }

                    @Override
                    public void onError() {
                        APP.showToast(R.string.youdao_author_error);
                    }

                    // Cancelling ends the flow silently, with no toast.
                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    private void exportNote(AccessToken _token, String appKey, String title, String content) {
        APP.showToast(R.string.export_start);
        // Creates a new API object for each export, bound to the token used and to the shared
        // callback.
        YoudaoNoteApi api = new YoudaoNoteApi(_token, appKey);
        api.setListener(callback);
        api.createNote("http://qr.example/c4j83", "阅读助手", title, content);
    }
}
