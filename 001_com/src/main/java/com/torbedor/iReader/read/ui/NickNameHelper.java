package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.EditDialogHelper;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the reader for a nick name when the server refuses a comment for want of one (answer code
 * 53007): a one-line input in the activity's dialog; the name goes, signed, to the account's
 * user info (URL_ACCOUNT_USER_INFO, where the account's "nick" comes from). Once the server takes
 * it the account shows the new name and onSuccess runs; cancelling runs onCancel.
 */
public class NickNameHelper {

    private static final int MAX_LENGTH = 12;

    public static void showChangeNickName(final Activity activity, final Runnable onSuccess, final Runnable onCancel) {
        // Only ActivityBase owns an AlertDialogController; elsewhere no dialog can be shown.
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        AlertDialogController controller = ((ActivityBase) activity).getAlertDialogController();
        // The input takes at most MAX_LENGTH (12) characters.
        final EditText inputView = EditDialogHelper.getView(activity, "请输入昵称", MAX_LENGTH);
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int buttonType, Object obj) {
                // The keyboard is hidden for either button, before anything else runs.
                UiUtil.hideVirtualKeyboard(activity, inputView);
                // 1: cancel, 11: confirm
                if (buttonType != 11) {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                    return;
                }
                String nick = inputView.getText().toString().trim();
                // An empty or all-blank name sends nothing and only shows a toast; onCancel does
                // not run.
                if (TextUtils.isEmpty(nick)) {
                    APP.showToast("昵称不能为空");
                    return;
                }
                submit(nick, onSuccess);
            }
        });
        controller.showDialog(activity, inputView, "设置昵称");
    }

    private static void submit(final String nick, final Runnable onSuccess) {
        Map<String, String> params = new HashMap<>();
        params.put("nick", nick);
        // The signature covers the params, so nick has to be in them before signing.
        PluginRely.addSignParam(params);
        HttpRequest request = new HttpRequest(new HttpEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                // Type 0 means the request failed and 5 means a response arrived; any other type
                // is ignored.
                if (msgType == 0) {
                    PluginRely.showToast("昵称设置失败");
                    return;
                }
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    // A missing code reads as -1. Any non-zero code shows the server's msg, or the
                    // generic failure text when there is none.
                    if (json.optInt("code", -1) != 0) {
                        PluginRely.showToast(json.optString("msg", "昵称设置失败"));
                        return;
                    }
                    // The account update and onSuccess run on the UI thread, with the avatar left
                    // unchanged.
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Account.getInstance().updateNickAvatar(nick, Account.getInstance().getAvatar());
                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                        }
                    });
                } catch (Exception e) {
                    PluginRely.showToast("昵称设置失败");
                }
            }
        });
        // The params already carry the sign, so the URL is taken without one.
        request.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_USER_INFO), params);
    }
}
