/*
 * Handles the reply to the bind request that AuthorBindUtil.postBindAuthor sends, acting on the
 * owning instance's package-visible members. what 0 is a request failure and 5 a response string,
 * and any other value only hides the progress dialog. Code 0 with a non-empty body posts a
 * BindSuccessTask carrying the body's userId and nick to the main thread. Every other outcome
 * reports a failure for the stored platform, shows a toast and runs onDone.
 */
package com.torbedor.iReader.read.util;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class AuthorInfoReportListener implements OnHttpEventListener {
    /**
     * The bind flow whose onDone, reportBindResult and showErrorToast this listener uses.
     */
    final AuthorBindUtil outer;
    final String platform;

    AuthorInfoReportListener(AuthorBindUtil outer,String platform) {
        this.outer = outer;
        this.platform = platform;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel c, int what, Object msg) {
        APP.hideProgressDialog();
        switch (what) {
            case 0:
                outer.reportBindResult(platform,false, -1, "上报授权信息失败", false);
                APP.showToast(APP.getString(R.string.net_error_tips));
                if (outer.onDone != null) {
                    outer.onDone.run();
                }
                break;
            case 5:
                try {
                    // A msg that is not a String or not valid JSON goes to the catch block below.
                    JSONObject jsonObject = new JSONObject((String) msg);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject body = jsonObject.optJSONObject("body");
                        String userId = body.optString("userId");
                        String nick = body.optString("nick");
                        if (body != null && body.length() > 0) {
                            IreaderApplication.getInstance().runOnMainThread(outer.new BindSuccessTask(userId, nick));
                            // Leaves the switch, so the failure report after the if block runs
                            // only when the code is not 0 or the body is empty.
                            break;
                        }
                    }
                    outer.reportBindResult(platform,false, code, jsonObject.optString("msg"), false);
                    outer.showErrorToast(jsonObject);

                    if (outer.onDone != null) {
                        outer.onDone.run();
                    }
                } catch (Exception e) {
                    outer.reportBindResult(platform,false, -1, "上报授权信息，解析信息失败", false);
                    APP.showToast(APP.getString(R.string.net_error_tips));
                    if (outer.onDone != null) {
                        outer.onDone.run();
                    }
                }
                break;
        }
    }
}
