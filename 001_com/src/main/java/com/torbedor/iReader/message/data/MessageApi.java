/*
 * Wraps MessageRequest so that results reach an ActionCallback. post sends parameters through
 * submit and delivers the parsed MsgResponse, while postRaw calls fetch without parameters and
 * delivers the raw text once its code checks out. In both, a non-zero code or an unparsable reply
 * goes to onActionFailed, along with transport errors. post passes exceptions on as they are, and
 * postRaw passes their toString text. With a null callback the request still runs, but its outcome
 * is dropped.
 */
package com.torbedor.iReader.message.data;

import java.util.Map;

public class MessageApi {

    public void post(String url, Map<String, String> params, final ActionCallback<Object> callback) {
        new MessageRequest(url, params).submit(new HttpCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (callback != null) {
                    try {
                        // checkResult throws for any code other than 0, so success is reported
                        // only for code 0; the response it returns holds code and msg but no body
                        // data.
                        MsgResponse<Object> response = MsgParser.checkResult(result);
                        callback.onActionSuccess(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onActionFailed(e);
                    }
                }
            }

            @Override
            public void onFail(Exception error) {
                if (callback != null)
                    callback.onActionFailed(error);
            }
        });
    }

    public void postRaw(String url, final ActionCallback<String> callback) {
        new MessageRequest(url, null).fetch(new HttpCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (callback != null) {
                    try {
                        MsgParser.checkResult(result);
                        // The unparsed text is passed on, so callers read "body" themselves.
                        callback.onActionSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failures reach this callback as strings, unlike post, which passes
                        // Exception objects.
                        callback.onActionFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFail(Exception error) {
                if (callback != null)
                    callback.onActionFailed(error.toString());
            }
        });
    }
}
