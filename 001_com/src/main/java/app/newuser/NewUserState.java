/*
 * Holds the state of the new-user popup. The persisted part is a NewUserStatusBean: the
 * constructor restores it from the H5CacheStore entry under KEY_NEW_USER_INFO, getStatusJson
 * serialises it, and saveInfo writes a string back under the same key. Beside it live in-memory
 * flags (ready, pending, shown), the last show time, the hosting WebView, dialogs indexed by name,
 * and request-tracking fields that this class never persists.
 */
package app.newuser;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.H5CacheStore;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.user.model.NewUserStatusBean;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NewUserState {

    public static final String KEY_NEW_USER_INFO = "newUserRedPacketInfo";

    /**
     * These two fields are only compared with 1, in isShowStateOne and isRewardStateOne. Both
     * default to 0, so those checks stay false until a setter stores 1. getClickState also returns
     * rewardState as it is.
     */
    private int showState;
    private int rewardState;

    public WebView webView = null;
    private boolean ready = false;
    private boolean pending = false;
    private boolean shown = false;
    private long lastShowTime = 0;

    private String extraInfo;
    /**
     * Starts as an empty bean, so accessors work before anything is loaded. setStatusBean can
     * replace it, and methods that call it without a null check then need a non-null value.
     */
    private NewUserStatusBean statusBean = new NewUserStatusBean();
    private WelfareTaskInfoBean welfareTaskInfo;

    public Map<String, ZYDialog> dialogMap = new HashMap<>();

    /**
     * Writes the string under the same key that loadStatusJson reads, so a later constructor
     * restores whatever bean JSON was stored here.
     */
    public static void saveInfo(String mData) {
        H5CacheStore.getInstance().setString("newUserRedPacketInfo", mData.toString());
    }

    /**
     * An empty stored value, text that fails Util.isJson, or a parse that returns null each keep
     * the default empty bean, so statusBean is not left null.
     */
    public NewUserState() {
        String statusJson = loadStatusJson();

        if (!TextUtils.isEmpty(statusJson) && Util.isJson(statusJson)) {
            NewUserStatusBean bean = JSON.parseObject(statusJson, NewUserStatusBean.class);
            if (bean != null) {
                this.statusBean = bean;
            }
        }
    }


    public void setShown(boolean shown) {
        this.shown = shown;
    }
    public boolean isDialogShowing() {
        if(statusBean != null) {
            return statusBean.isDialogShowing();
        }
        return false;
    }


    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setStatusBean(NewUserStatusBean statusBean) {
        this.statusBean = statusBean;
    }

    public boolean isPending() {
        return pending;
    }


    public WebView getWebView() {
        return webView;
    }

    public NewUserStatusBean getStatusBean() {
        return statusBean;
    }

    public WelfareTaskInfoBean getWelfareTaskInfo() {
        return welfareTaskInfo;
    }

    /**
     * Returns "" when statusBean was set to null. Saving that result leaves an entry the
     * constructor ignores, and it then falls back to an empty bean.
     */
    public String getStatusJson() {
        if (statusBean != null) {
            String status = JSON.toJSONString(statusBean);
            return status;
        }
        return "";
    }


    public int getDialogStatus() {
        if(statusBean != null) {
            return statusBean.getDialogStatus();
        }
        return 0;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String loadStatusJson() {
        return H5CacheStore.getInstance().getString(KEY_NEW_USER_INFO, "");
    }

    /**
     * Needs statusBean to be non-null; setDialogStatus and updateDialogState have the same
     * requirement.
     */
    public boolean isShowInBookShelf() {
        return statusBean.isHasShowInBookShelf();
    }

    public boolean isReady() {
        return ready;
    }


    public boolean isShowStateOne(){return showState == 1;}

    public boolean isShown() {
        return shown;
    }

    public boolean isRewardStateOne() {
        return rewardState == 1;
    }

    /**
     * HashMap.put replaces any dialog already stored under name, so each name maps to at most one
     * dialog.
     */
    public void putDialog(String name, ZYDialog zyDialog) {
        if (dialogMap.containsKey(name)) {
            ZYDialog dialog = dialogMap.get(name);
            dialogMap.remove(dialog);
        }
        dialogMap.put(name, zyDialog);
    }

    public void removeDialog(String name) {
        if (dialogMap.containsKey(name)) {
            dialogMap.remove(name);
        }
    }
    /**
     * Only dialogs that are showing are dismissed and dropped from the map; null entries and
     * hidden dialogs stay. Removal goes through the iterator, which avoids a
     * ConcurrentModificationException while walking values().
     */
    public void dismissDialogs() {
        final Iterator<ZYDialog> iterator = dialogMap.values().iterator();
        while (iterator.hasNext()) {
            final ZYDialog dialogInterface = iterator.next();
            if (dialogInterface != null && dialogInterface.isShowing()) {
                dialogInterface.dismiss();
                iterator.remove();
            }
        }
    }

    public void setDialogStatus(int dialogShowStatus) {
        statusBean.setDialogStatus(dialogShowStatus);
    }

    public void setInterfaceStatus(int interface_status) {
        if(statusBean != null) {
            statusBean.setInterface_status(interface_status);
        }
    }

    /**
     * Writes five bean fields in one step. The lastShowTime passed here goes into the bean; this
     * object's own lastShowTime field changes only through setLastShowTime.
     */
    public void updateDialogState(int dial_status, int lastShowCount, long lastShowTime, int done_status, int rewardStatus) {
        statusBean.setDialogStatus(dial_status);
        statusBean.setShowCount(lastShowCount);
        statusBean.setLastShowTime(lastShowTime);
        statusBean.setDone_status(done_status);
        statusBean.setRewardStatus(rewardStatus);
    }

    public void setShowInBookShelf(boolean has_bookshelf_entry_open) {
        if(statusBean != null) {
            statusBean.setHasShowInBookShelf(has_bookshelf_entry_open);
        }
    }



    public void setShowInBookBrowser(boolean has_bookbrowser_entry_open) {
        if(statusBean != null) {
            statusBean.setHasShowInBookBrowser(has_bookbrowser_entry_open);
        }
    }

    public void setWelfareTaskInfo(WelfareTaskInfoBean infoBean) {
        this.welfareTaskInfo = infoBean;
    }
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setShowState(int showState){
        this.showState = showState;
    }
    public void setRewardState(int canReward){
        this.rewardState = canReward;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Drops only this reference; the WebView itself is not destroyed or detached here.
     */
    public void clearWebView() {
        webView = null;
    }

    // ---- Request and user state kept for NewUserDialogHelper.

    private int userType;
    private String requestId = "";
    private boolean loading;
    private boolean retrying;
    private long lastRequestTime;
    private boolean welfareOpened;

    /** 1 for a new user, 2 for any other. */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Stores null as "", so getRequestId never returns null.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId == null ? "" : requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Returns the flag written by setLoading; "loading" and "requesting" are the same field.
     */
    public boolean isRequesting() {
        return loading;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    /** A new request may be retried while none is running or already being retried. */
    public boolean canRetryRequest() {
        return !loading && !retrying;
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    /** The task list as JSON, or "" when none was loaded. */
    public String getCachedTaskJson() {
        return welfareTaskInfo == null ? "" : JSON.toJSONString(welfareTaskInfo);
    }

    /** Forgets that the dialog was shown or waits to be shown. */
    public void resetDialogState() {
        // ready, lastShowTime, the bean and the dialog map are not changed here.
        shown = false;
        pending = false;
    }

    public void markWelfareOpened() {
        welfareOpened = true;
    }

    public boolean isWelfareOpened() {
        return welfareOpened;
    }

    /** The reward state the page was clicked into (1 = reward can be claimed). */
    public int getClickState() {
        // Same field that setRewardState writes and isRewardStateOne tests.
        return rewardState;
    }
}
