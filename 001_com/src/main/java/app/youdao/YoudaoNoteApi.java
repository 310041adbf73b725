/*
 * Sends note-creation and user-lookup requests to the note service's open API using an OAuth token
 * and app key. Results go to the YoudaoCallback set through setListener. Each request checks the
 * token first, then posts through a new HttpsChannel whose listener treats message 11 as failure
 * and 5 as completion. On a 500 response, parseErrorCode reads the error field, and certain codes
 * ask the listener to re-authorize instead of simply failing.
 */
package app.youdao;

import android.os.Bundle;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.DATA_ON_ERR_STATUS;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import oauth.AccessToken;

/**
 * Description : 网络请求接口编写
 */

class YoudaoNoteApi {
    /**
     * 创建有道笔记
     */
    private static final String CREATE_NOTE_URL = "https://note.youdao.com/yws/open/note/create.json";
    /**
     * 查询用户信息的api
     */
    private static final String USER_URL = "https://note.youdao.com/yws/open/user/get.json";
    /**
     * The token and listener can be replaced later through setToken and setListener. A null
     * listener makes every outcome silent.
     */
    private AccessToken token;
    private String appKey;
    private YoudaoCallback listener;

    public YoudaoNoteApi(AccessToken token, String appKey) {
        this.token = token;
        this.appKey = appKey;
    }

    /**
     * 创建有道笔记
     * 创建成功或失败通过接口回调
     *
     * @param source  新建笔记文的来源
     * @param author  新建笔记的作者
     * @param title   新建笔记的标题
     * @param content 新建笔记的内容
     */
    public void createNote(String source, String author, String title, String content) {
        // A null or invalid token asks for re-authorization and sends nothing.
        if (token == null || !token.isValid()) {
            if (listener != null) listener.onAuthFailed(true);
            return;
        }
        final String accessToken = token.getAccessToken();
        Map<String, String> data = new HashMap<>();
        data.put("source", source);
        data.put("author", author);
        data.put("title", title);
        data.put("content", content);

        Map<String, String> headers = new HashMap<>();
        // Here the credentials go in an OAuth header, while fetchUser sends the token as a form
        // field.
        headers.put("Authorization", "OAuth oauth_consumer_key=\"" + appKey + "\", oauth_token=\"" + accessToken + "\"");
        HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgID, Object param) {
                switch (msgID) {
                    case 11: // 请求失败
                        // Only a 500 response carrying error 0x000000cf or 0x000003e9 leads to
                        // onAuthFailed(true). Any other failure, including error data that cannot
                        // be parsed and so reads as 0, gives onAuthFailed(false).
                        if (param != null && param instanceof DATA_ON_ERR_STATUS) {
                            DATA_ON_ERR_STATUS err = (DATA_ON_ERR_STATUS) param;
                            if (err.statusCode == 500) {//服务端错误
                                int errorCode = parseErrorCode(err.data);
                                if (listener != null && (errorCode == 0x000000cf || errorCode == 0x000003e9)) {
                                    listener.onAuthFailed(true);
                                    return;
                                }
                            }
                        }
                        if (listener != null) listener.onAuthFailed(false);
                        break;
                    case 5: // 请求完成
                        // Success passes an empty Bundle, and the response body is not forwarded.
                        if (listener != null) listener.onSuccess(new Bundle());
                }
            }
        });
        channel.onPostByFormData(CREATE_NOTE_URL, headers, data);
    }

    /**
     * 查询用户信息的接口
     */
    public void fetchUser() {
        if (token == null || !token.isValid()) {
            if (listener != null) listener.onAuthFailed(true);
            return;
        }

        String accessToken = token.getAccessToken();
        Map<String, String> data = new HashMap<>();
        data.put("oauth_token", accessToken);
        HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgID, Object param) {
                switch (msgID) {
                    case 11: // 请求失败
                        if (param != null && param instanceof DATA_ON_ERR_STATUS) {
                            DATA_ON_ERR_STATUS err = (DATA_ON_ERR_STATUS) param;
                            if (err.statusCode == 500) {//服务端错误
                                int errorCode = parseErrorCode(err.data);
                                // Unlike createNote, only error 0x000000cf asks for
                                // re-authorization here.
                                if (errorCode == 0x000000cf && listener != null) {
                                    listener.onAuthFailed(true);
                                    return;
                                }
                            }
                        }
                        if (listener != null) listener.onAuthFailed(false);
                        break;
                    case 5: // 请求完成
                        if (listener != null) listener.onSuccess(new Bundle());
                }
            }
        });
        channel.onPost(USER_URL, data);

    }

    /**
     * 解析服务端返回的错误码
     *
     * @param errData 服务端返回的错误数据
     */
    public int parseErrorCode(String errData) {
        // Returns the integer error field, or 0 when the data is not JSON or lacks that field. A
        // result of 0 matches neither re-authorization code.
        try {
            JSONObject jsonObject = new JSONObject(errData);
            int error = jsonObject.getInt("error");
            LOG.E("Youdao", "Youdao API error:" + error + ",msg:" + jsonObject.optString("message"));
            return error;
        } catch (JSONException e) {
            LOG.E("Youdao", "Youdao API error:" + errData);
        }
        return 0;
    }

    public void setListener(YoudaoCallback listener) {
        this.listener = listener;
    }

    public void setToken(AccessToken token) {
        this.token = token;
    }
}
