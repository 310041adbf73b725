/*
 * Sends the chosen preference code to the server and hands the final selection flag to a message
 * handler for Select2Fragment.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.HashMap;
import java.util.Map;

import app.push.UrlBuilder;

public class Select2Presenter extends FragmentPresenter<Select2Fragment> {
    public Select2Presenter(Select2Fragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Builds the preference URL from the user name, sign parameters and the flag, then requests
     * it.
     */
    public void reportPreference(String flag){
        Map<String, String>  urls = new HashMap< String,  String>();
        urls.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(urls);
        urls.put("flag",String.valueOf(flag));

        String urlSetSex = PluginRely.appendURLParam(URL.URL_SET_PREFERENCE + UrlBuilder.buildQuery(urls, "usr"));
        PluginRely.IPluginHttpListener  listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... obj) {

            }
        };

        // The listener ignores every event, so failures are silent and nothing waits for the
        // reply.
        PluginRely.getUrlString(false, PluginRely.appendURLParam(urlSetSex), listener, null);
    }
    public void sendPreferenceComplete(int flag) {
        LOG.E("common_reyun_Select", "选男女结束了");
        // Nothing is sent once the view is detached; without a view handler the app's current
        // handler is used, and with neither the flag is dropped.
        if (isViewAttached()) {
            LOG.E("common_reyun_Select", "getHandler to sendMessage");
            Handler handler = mView.getHandler();
            if (handler == null) {
                handler = APP.getCurrHandler();
            }
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 920020; // 新用户偏好选择完成
                // The int is boxed to an Integer, so the receiver must unbox msg.obj; -2 marks a
                // skip.
                msg.obj = flag;
                LOG.E("common_reyun_Select", "sendMessage MSG_NEW_USER_PREFERENCE_COMPLETE");
                handler.sendMessage(msg);
            }
        }
    }


}
