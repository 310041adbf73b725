/*
 * Sends a GET request that carries the current account's user name as a signed parameter, and
 * turns the JSON reply into a SuperSubmitBean for a Callback2. submit builds and signs the
 * parameters, registers a listener on a new HttpChannel, and then starts the request. The listener
 * reports failure on message 0, on a reply whose code is not 0, or on text that is not JSON.
 * Otherwise it parses the body and reports success. A null callback is allowed, and then the
 * result is dropped.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperSubmitFetcher {
    
    /**
     * Reads switch and taskId from the body object, and title and content from its tips object.
     * Absent keys give 0 for the ints and an empty string for the texts.
     */
    private SuperSubmitBean parseSuperSubmitBean(JSONObject jsonObject){
        
        SuperSubmitBean superSubmitBean = new SuperSubmitBean();
        JSONObject body = jsonObject.optJSONObject("body");
        int open = body.optInt("switch");
        int taskId = body.optInt("taskId");
        JSONObject tips = body.optJSONObject("tips");
        String title = tips.optString("title");
        String content = tips.optString("content");
        
        superSubmitBean.setContent(content);
        superSubmitBean.setTitle(title);
        superSubmitBean.setOpen(open);
        superSubmitBean.setTaskId(taskId);
        
        return superSubmitBean;
    }
    
    public void submit(final Callback2 callback2){
        Map<String, String> params = new HashMap<>();
        Account account = Account.getInstance();
        params.put("usr", account.getUserName());
        // Signing is done after the user name is put, so the map it receives already holds that
        // entry.
        BaseAccountHandler.signParams(params);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int msg, Object obj) {
                
                switch (msg){
                    // connection error
                    case 0:
                        if(callback2 != null){
                            callback2.onLoadFail();
                        }
                        break;
                    // response received
                    case 5:
                        String json = (String) obj;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A reply with no code field gets -1, so it is treated like any other
                            // non-zero code: as a failure.
                            int code = jsonObject.optInt("code", -1);
                            if(code == 0){
                                SuperSubmitBean superSubmitBean = parseSuperSubmitBean(jsonObject);
                                if(callback2 != null){
                                    callback2.onLoadSuccess(superSubmitBean);
                                }
                            }else {
                                if(callback2 != null){
                                    callback2.onLoadFail();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(callback2 != null){
                                callback2.onLoadFail();
                            }
                        }
                        break;
                }
            }
        });
        
        StringBuilder url = new StringBuilder(URL.URL_SUPER_SUBMIT);
        // The final query is the base URL with the common parameters added without a signature,
        // then '&', then the signed map encoded as URL parameters.
        String finalUrl = URL.appendURLParamNoSign(url.toString()) + "&" + Util.getUrledParamStr(params);
        httpChannel.getUrlString(finalUrl);
    }
    /**
     * Each connection error or received response leads to at most one call on this interface.
     * Channel messages other than 0 and 5 lead to none.
     */
    public interface Callback2 {
        /**
         * 加载成功
         */
        public void onLoadSuccess(SuperSubmitBean superSubmitBean);
        /**
         * 加载失败
         */
        public void onLoadFail();
    }
}
