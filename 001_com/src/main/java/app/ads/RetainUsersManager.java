/*
 * Decides when to offer a retention popup on leaving the reader, shows it, and reports the claimed
 * reward to the server. requestPopups clears and refills a popup list from the server.
 * shouldShowPopup then checks the dialog guards, the enabled switch, two once-per-day timestamps
 * in SPHelper and whether a matching popup exists. showPopup builds a RewardCardView, reports the
 * reward while a progress dialog is up, and leaves showing the card to PopupCallback and
 * ShowPopupRunnable. A successful report stores the unlock time, which blocks further popups for
 * the rest of the day.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.RewardCardView;
import com.torbedor.iReader.read.ui.bean.ActivePopupBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.push.UrlBuilder;

public class RetainUsersManager {
    // 内容解锁
    public static final int TYPE_CONTENT_UNLOCK = 1;
    // 会员
    public static final int TYPE_MEMBER = 2;
    // 会员折扣
    public static final int TYPE_MEMBER_DISCOUNT = 3;

    public static final int SCENE_READER = 2;
    public static final String KEY_CONTENT_UNLOCK = "retain_users_content_unlock";
    public static final String KEY_EXIT_BOOK_SHOW_TIME = "retain_users_before_exit_book_show_time";

    public static final String TAG = "retain_users_manager";

    /**
     * CopyOnWriteArrayList lets findRetainPopup iterate a snapshot while the HTTP callback
     * appends, without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ActivePopupBean> popups = new CopyOnWriteArrayList<>();

    private RetainUsersManager() {
    }

    /**
     * 是否允许显示弹窗：无全局弹窗显示，不在选书页，且无升级弹窗
     */
    public static boolean canShowDialog() {

        // isShowingGlobalDialog is reset to false by the card's onDismiss listener in showPopup,
        // which lets the next dialog through.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return false;
        }

        if (isOnSelectBookPage()) {
            return false;
        }

        if(MineRely.isUpdateShowing()){
            return false;
        }

        return true;
    }

    /**
     * 根据展示场景查找弹窗
     */
    private ActivePopupBean findRetainPopup(int type) {
        if (popups != null && popups.size() > 0) {
            // Only TYPE_MEMBER can match; other types always get null. It returns the first popup,
            // in list order, with position 8 and retainType 1.
            if (type == TYPE_MEMBER) {
                for (ActivePopupBean popupBean : popups) {
                    if (popupBean.getPosition() == 8 && popupBean.getRetainType() == 1) {
                        return popupBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 单例
     */
    private static RetainUsersManager instance;

    public static RetainUsersManager getInstance() {
        if (instance == null) {
            synchronized (RetainUsersManager.class) {
                if (instance == null) {
                    instance = new RetainUsersManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否有弹窗
     */
    private boolean hasPopup(int type) {
        return findRetainPopup(type) != null;
    }

    /**
     * 今天是否已经展示过退出阅读页弹窗
     */
    private boolean isBookExitShownToday() {
        long lastTime = SPHelper.getInstance().getLong(KEY_EXIT_BOOK_SHOW_TIME, 0);
        // Compares against the start of today, so a show at 09:00 today counts while one at 23:00
        // yesterday does not. The default 0 means never shown.
        return lastTime >= DATE.getTodayStartTime();
    }

    /**
     * 是否在选书页
     */
    public static boolean isOnSelectBookPage() {
        Activity topActivity = PluginRely.getCurrActivity();
        if (topActivity == null) {
            return false;
        }
        // Matches by simple class name only, so any activity class called SelectBookActivity
        // counts. With no current activity, the answer is false.
        return "SelectBookActivity".equals(topActivity.getClass().getSimpleName());
    }

    /**
     * 解析弹窗数据
     */
    private void parsePopups(String data, boolean isDebug) {

        try {
            JSONObject response = new JSONObject(data);
            if (response.optInt("code") != 0) {
                return;
            }

            JSONObject body = response.optJSONObject("body");
            if (body == null) {
                return;
            }
            JSONObject list = body.optJSONObject("list");
            if (list == null || list.length() <= 0) {
                return;
            }

            // Every value in body.list is scanned, and each element of its activePopList is
            // appended. Nothing is removed here, so requestPopups must clear the list first, or a
            // second refresh would duplicate entries.
            for (Iterator<String> iterator = list.keys(); iterator.hasNext(); ) {
                String next = iterator.next();
                JSONObject item = list.optJSONObject(next);
                if (item == null) {
                    continue;
                }

                if (item.has("activePopList")) {
                    JSONArray newPopups = item.optJSONArray("activePopList");
                    for (int i = 0; i < newPopups.length(); i++) {
                        ActivePopupBean activationPopupBean = JSON.parseObject(newPopups.optJSONObject(i).toString(), ActivePopupBean.class);
                        popups.add(activationPopupBean);
                    }
                }
            }
        } catch (Throwable e) {
            // A failure part-way keeps the popups added before it.
            LOG.e(e);
        }
    }

    /**
     * 根据挽留类型获取文案
     */
    public static String getRewardLabel(ActivePopupBean popup) {
        int type = popup.getRetainType();
        switch (type) {
            case TYPE_CONTENT_UNLOCK:
                return "内容解锁特权挽留";
            case TYPE_MEMBER:
                return "会员挽留";
            case TYPE_MEMBER_DISCOUNT:
                return "会员优化折扣挽留";
        }
        return "";
    }

    /**
     * 根据展现场景获取弹窗文案
     */
    public static String getSceneName(int scene) {
        if (scene == SCENE_READER) {
            return "阅读器内";
        }
        return "";
    }

    /**
     * 回调动作：取消
     */
    public static final int ACTION_CANCEL = 0;
    // 成功
    public static final int ACTION_SUCCESS = 1;
    // 失败
    public static final int ACTION_FAILED = 2;
    // 关闭按钮
    public static final int ACTION_CLOSE = 3;

    public static final String KEY_ACTION = "action";
    public static final String KEY_REWARD_TYPE = "reward_type";
    /**
     * 跳转链接
     */
    public static final String KEY_JUMP_URL = "jump_url";
    // 内容已解锁
    private boolean rewardClaimed;
    /**
     * Switch for both the exit report and the exit popup; clearRecord turns it off again.
     */
    private boolean enabled;// 开关

    /**
     * The reader is being left: counts the exit click while content is still locked.
     */
    public void markExit() {
        reportExitClick();
    }

    public void reportExitClick() {
        // Tracks only while enabled and before rewardClaimed is set. rewardClaimed lives in
        // memory; markContentUnlocked sets it and clearRecord clears it. A failure while building
        // the JSON is printed and the event is dropped.
        if (enabled && !rewardClaimed) {
            try {
                JSONObject params = new JSONObject();
                params.put("block", "click_Item");
                params.put("position", "退出阅读器");
                params.put("content", "未解锁退出阅读器点击");
                MineRely.sensorsTrack("click_Item", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportReward(ActivePopupBean popupBean, final Callback callback) {
        PluginRely.IPluginHttpListener call = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object msgObj, Object... param) {
                // A fresh bundle is made for each event. Event types other than 0 and 5 send no
                // reply, so the caller's callback does not fire for them.
                Bundle out = new Bundle();
                switch (msgType) {
                    case 0:
                        out.putInt(KEY_ACTION, ACTION_FAILED);
                        callback.onReply(out);
                        break;
                    case 5:
                        try {
                            JSONObject json = new JSONObject(msgObj.toString());
                            int code = json.optInt("code");
                            String msg = json.optString("msg");
                            // Success needs both code 0 and msg exactly "success". The reply is
                            // sent before the unlock time is stored.
                            if (code == 0 && "success".equals(msg)) {
                                out.putInt(KEY_ACTION, ACTION_SUCCESS);
                                callback.onReply(out);
                                RetainUsersManager.getInstance().markContentUnlocked();
                            } else {
                                out.putInt(KEY_ACTION, ACTION_FAILED);
                                callback.onReply(out);
                            }
                        } catch (JSONException e) {
                            out.putInt(KEY_ACTION, ACTION_FAILED);
                            callback.onReply(out);
                        }
                        break;
                }
            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());
        // The report carries the popup id alongside the signed user parameters.
        param.put("id", String.valueOf(popupBean.getId()));
        PluginRely.addSignParam(param);
        String requestUrl = URL.USER_RETAIN_REPORT + UrlBuilder.buildQuery(param, "usr");
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(true, requestUrl, call, null);
    }

    /**
     * 由业务调用显示弹窗
     */
    public void showPopup(final int type, final Activity activity, final Callback callback) {
        // Returns silently when no popup matches, so the callback is not called and no progress
        // dialog appears.
        ActivePopupBean popup = findRetainPopup(type);
        if (popup == null) {
            return;
        }

        final RewardCardView rewardCard = new RewardCardView(activity, popup);
        rewardCard.setScene(type);
        rewardCard.setListener(new RewardCardView.OnActionListener() {
            @Override
            public void onConfirmClick(RewardCardView card) {
                // Quick repeat taps are ignored. Confirm and close both reply ACTION_CLOSE, and
                // neither dismisses the card here.
                if (Util.inQuickClick()) {
                    return;
                }
                Bundle out = new Bundle();
                out.putInt(KEY_ACTION, ACTION_CLOSE);
                callback.onReply(out);
            }

            @Override
            public void onCloseClick(RewardCardView card) {
                Bundle out = new Bundle();
                out.putInt(KEY_ACTION, ACTION_CLOSE);
                callback.onReply(out);
            }

            @Override
            public void onDismiss() {
                GlobalFieldRely.isShowingGlobalDialog = false;
                Bundle out = new Bundle();
                out.putInt(KEY_ACTION, ACTION_CANCEL);
                callback.onReply(out);
            }
        });

        rewardCard.setBackgroundImage(APP.getResources().getDrawable(R.drawable.ic_retain_user_dialog_backgrand));
        // The progress dialog stays up until PopupCallback hears success or failure; the card is
        // shown only after a successful report.
        APP.showProgressDialog("");
        reportReward(rewardCard.getPopupBean(), new PopupCallback(this, activity, rewardCard, type, callback));
    }

    /**
     * 检测是否应该主动弹挽留弹窗
     */
    public boolean shouldShowPopup(int type) {

        // Only TYPE_MEMBER can return true; every other type returns false once the dialog guards
        // pass.
        if (!canShowDialog()) {
            return false;
        }

        boolean show = false;

        if (type == RetainUsersManager.TYPE_MEMBER) {
            if (enabled) {
                // Example: enabled, no unlock or exit popup recorded since the start of today, and
                // a matching popup loaded gives true. If any one of these fails, the result is
                // false.
                show = !isContentUnlockedToday() && !isBookExitShownToday() && hasPopup(TYPE_MEMBER);
            }
            PluginRely.logI(TAG, ":  最后 退出阅读页时 是否展示 ： " + show);
        }

        return show;
    }

    /**
     * 今天内容是否已经解锁
     */
    public boolean isContentUnlockedToday() {
        long lastTime = SPHelper.getInstance().getLong(KEY_CONTENT_UNLOCK, 0);
        return lastTime >= DATE.getTodayStartTime();
    }

    /**
     * 内容解锁成功，记录解锁时间
     */
    public void markContentUnlocked() {
        rewardClaimed = true;
        // Stores the server-or-phone time, which isContentUnlockedToday compares with the start of
        // today.
        SPHelper.getInstance().setLong(KEY_CONTENT_UNLOCK, Util.getServerTimeOrPhoneTime());
    }

    /**
     * 退出阅读页已弹
     */
    final void markExitShown(int type) {
        // Other types record nothing. This is called both when the card is shown and when the
        // report fails, so either outcome blocks the exit popup for the rest of the day.
        if (type == TYPE_MEMBER) {
            SPHelper.getInstance().setLong(KEY_EXIT_BOOK_SHOW_TIME, Util.getServerTimeOrPhoneTime());
        }
    }

    public void requestPopups() {

        // Cleared before the request, so until the response arrives hasPopup is false and
        // shouldShowPopup returns false.
        popups.clear();

        PluginRely.IPluginHttpListener call = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int msgType, Object msgObj, Object... param) {
                // Only event type 5 carries data to parse; other events add nothing.
                if (msgType == 5) {
                    String data = String.valueOf(msgObj);
                    parsePopups(data, false);
                }
            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(param);
        String requestUrl = URL.USER_RETAIN + UrlBuilder.buildQuery(param, "usr");
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(true, requestUrl, call, null);
    }

    public void refresh() {
        requestPopups();
    }

    public void clearRecord() {
        // Turns off the switch and the in-memory claim flag; the stored daily timestamps stay.
        setEnabled(false);
        rewardClaimed = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
