/*
 * Handles the server reply to a weekly reward claim posted by WeekTaskReceiveDialog.receiveReward.
 * Event 0 shows a failure toast; event 5 parses the JSON reply and branches on its code: log in
 * and re-check the account, bind Alipay and retry, show the server message, or hand the reward
 * type and amount to the dialog.
 */
package app.task;

import android.app.Activity;

import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取周阅读任务奖励
 */
class ReceiveHttpListener implements PluginRely.IPluginHttpListener {

    final WeekTaskReceiveDialog dialog;
    final boolean fromVideo;

    ReceiveHttpListener(WeekTaskReceiveDialog dialog, boolean fromVideo) {
        this.dialog = dialog;
        this.fromVideo = fromVideo;
    }

    @Override
    public void onHttpEvent(int event, Object msg, Object... obj) {
        if (event == 0) {
            PluginRely.showToast("领取失败～");
        } else if (event == 5) {
            try {
                JSONObject jsonObject = new JSONObject(msg.toString());
                int code = jsonObject.optInt("code");
                if (code == 50000) {
                    Activity activity = PluginRely.getCurrActivity();
                    if (activity != null) {
                        if (fromVideo) {
                            PluginRely.showToast("视频观看已完成，登录后即可提现至支付宝");
                        }
                        // The name read here, before login, is what AccountCheckRunnable compares
                        // against afterwards to choose between retrying and dismissing.
                        String userName = PluginRely.getUserName();
                        PluginRely.runOnUiThread(new LoginRunnable(this, activity, userName));
                    }
                } else if (code == 53008) {
                    PluginRely.bindAlipay("周任务弹窗", new RetryReceiveRunnable(this), null);
                } else if (code != 0) {
                    PluginRely.showToast(jsonObject.optString("msg"));
                } else {
                    JSONObject body = jsonObject.optJSONObject("body");
                    if (null == body) {
                        PluginRely.showToast("领取失败～");
                    } else {
                        int amount = body.optInt("num");
                        // type defaults to 1 when absent; the dialog shows type 1 as coins and
                        // divides type 2 by 100, so num 250 with type 2 reads 2.5.
                        int type = body.optInt("type", 1);

                        dialog.handleReceiveResult(type, amount);
                    }
                }
            } catch (JSONException ignored) {
                PluginRely.showToast("领取失败～");
            }
        }
    }
}
