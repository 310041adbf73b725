/*
 * Carries the state of one incentive withdraw task: which step the user reached (status), where
 * the ad came from (scene), app and payout details, and an InciteBehaviorBean whose feature id
 * selects UI variants. Static helpers turn a status into a page key, a button label and a floating
 * hint. For TASK_STATUS_CLICK_FINISH, AlipayBindConfig.isEnabled() decides between a bind step and
 * falling through to the open/claim wording.
 */
package com.telrono.advlib.__remote__.business.withdraw;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;

import com.telrono.advlib.__remote__.bean.InciteBehaviorBean;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.common.util.StringUtils;

import java.io.Serializable;

public class InciteWithdrawKeepTaskBean implements Serializable {
    /**
     * These are single-bit values, but status is compared with == everywhere in this class, so a
     * combined value such as 0x5 matches none of the cases.
     */
    public static final int TASK_STATUS_DOWNLOAD_FINISH = 0x1;
    public static final int TASK_STATUS_INSTALL_FINISH = 0x4;
    public static final int TASK_STATUS_CLICK_FINISH = 0x8;
    public static final int TASK_STATUS_REWARD_FINISH = 0x10;
    public static final int SCENE_FEED = 1;
    public static final int SCENE_INCITE_VIDEO = 2;
    public static final int SCENE_DEFAULT = 3;
    public static final int SCENE_DIRECT = 4;

    /**
     * Defaults to 0, which isTasking and every switch treat as no active step.
     */
    public int status = 0;
    /**
     * Defaults to an empty string, but the full constructor can overwrite it with null.
     */
    public String adslotId = "";
    public String packageName;
    public String appName;
    public String downloadKey;
    public String amount;
    public long installTimestamps;
    public int cpm;
    public int scene;
    public InciteBehaviorBean inciteBehaviorBean;
    private int pullAlipayBind;
    private String authCode;

    public InciteWithdrawKeepTaskBean() {
    }

    public InciteWithdrawKeepTaskBean(int scene, int status, String adslotId, String packageName, String appName,
                                      String downloadKey, String amount, long installTimestamps, int cpm, InciteBehaviorBean inciteBehaviorBean) {
        this.scene = scene;
        this.status = status;
        this.adslotId = adslotId;
        this.packageName = packageName;
        this.appName = appName;
        this.downloadKey = downloadKey;
        this.amount = amount;
        this.installTimestamps = installTimestamps;
        this.cpm = cpm;
        this.inciteBehaviorBean = inciteBehaviorBean;
    }

    /**
     * True only for the download, install and click steps. Reward-finished and 0 both give false.
     */
    public boolean isTasking() {
        return status == TASK_STATUS_DOWNLOAD_FINISH
                || status == TASK_STATUS_INSTALL_FINISH
                || status == TASK_STATUS_CLICK_FINISH;
    }

    public String getAdslotId() {
        return adslotId;
    }

    /**
     * Returns an empty string when there is no behavior bean; otherwise the feature id is mapped
     * by AlipayStyleHelper.
     */
    public String getAlipayAuthStyleId() {
        if (getInciteBehaviorBean() != null) {
            return AlipayStyleHelper.toStyleId(getInciteBehaviorBean().getFeatureId());
        }
        return "";
    }

    public String getAmount() {
        return amount;
    }

    public String getAppName() {
        return appName;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getCpm() {
        return cpm;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public InciteBehaviorBean getInciteBehaviorBean() {
        return inciteBehaviorBean;
    }

    public long getInstallTimestamps() {
        return installTimestamps;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPullAlipayBind() {
        return pullAlipayBind;
    }

    public int getScene() {
        return scene;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAuthRefuseQuestionDialog() {
        return getInciteBehaviorBean() != null && StringUtils.isSame(getInciteBehaviorBean().getFeatureId(), "882844");
    }

    /**
     * Returns 1 or 0 rather than a boolean. It is 1 only when a behavior bean exists and its
     * feature id matches the fixed value.
     */
    public int isWithdrawSuccessNewStyle() {
        return getInciteBehaviorBean() != null && StringUtils.isSame(getInciteBehaviorBean().getFeatureId(), "213176") ? 1 : 0;
    }

    public void setAdslotId(String adslotId) {
        this.adslotId = adslotId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCpm(int cpm) {
        this.cpm = cpm;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public void setInciteBehaviorBean(InciteBehaviorBean inciteBehaviorBean) {
        this.inciteBehaviorBean = inciteBehaviorBean;
    }

    public void setInstallTimestamps(long installTimestamps) {
        this.installTimestamps = installTimestamps;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPullAlipayBind(int pullAlipayBind) {
        this.pullAlipayBind = pullAlipayBind;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * The incite-video feature is checked first, so an ad carrying both features gets
     * SCENE_INCITE_VIDEO. adsObject must not be null.
     */
    public static int getSceneByFeatureId(AdsObject adsObject) {
        if (adsObject.hasExpFeature("765843")) {
            return SCENE_INCITE_VIDEO;
        } else if (adsObject.hasExpFeature("534320")) {
            return SCENE_FEED;
        }
        return SCENE_DEFAULT;
    }

    /**
     * When binding is disabled, CLICK_FINISH has no return and falls through to the INSTALL_FINISH
     * case, giving "open". Reward-finished and unknown statuses give "".
     */
    public static String getPageShow(int status) {
        switch (status) {
            case TASK_STATUS_DOWNLOAD_FINISH:
                return "install";
            case TASK_STATUS_CLICK_FINISH:
                if (AlipayBindConfig.isEnabled()) {
                    return "bind";
                }
            case TASK_STATUS_INSTALL_FINISH:
                return "open";
            default:
                return "";
        }
    }

    /**
     * Uses the same fall-through as getPageShow: with binding disabled, CLICK_FINISH shows the
     * install-finish label.
     */
    public static String getButtonText(int status) {
        switch (status) {
            case TASK_STATUS_DOWNLOAD_FINISH:
                return "立即安装";
            case TASK_STATUS_CLICK_FINISH:
                if (AlipayBindConfig.isEnabled()) {
                    return "一键绑定";
                }
            case TASK_STATUS_INSTALL_FINISH:
                return "立即领取";
            default:
                return "";
        }
    }

    /**
     * The hint text is fixed, and the amount argument does not change it. The span is built on
     * every call but returned only for the download and install steps, or for the click step when
     * binding is disabled.
     */
    public static CharSequence getFloatText(int status, String amount) {
        String text = "只需一步，支付宝立即到账" + "10" + "元";
        String highText = text + "最高";

        SpannableString span = new SpannableString(highText);
        // The prefix is 12 characters, so indices 12 to 15 cover "10" and the character after it,
        // colored red. The next spans make the two appended characters (15 to 17) small, raised
        // and grey.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FE5B53")), 12, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(8, true), text.length(), highText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new SuperscriptSpan(), text.length(), highText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), text.length(), highText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        switch (status) {
            // With binding enabled, the click step returns a plain string instead of the span;
            // otherwise it falls through and returns the span.
            case TASK_STATUS_CLICK_FINISH:
                if (AlipayBindConfig.isEnabled()) {
                    return "已获得支付宝现金，绑定领取";
                }
            case TASK_STATUS_INSTALL_FINISH:
            case TASK_STATUS_DOWNLOAD_FINISH:
                return span;
            default:
                return "";
        }
    }

    /**
     * Omits pullAlipayBind, so two beans that differ only in that field print the same.
     */
    @Override
    public String toString() {
        return "InciteWithdrawKeepTaskBean{" +
                "status=" + status +
                ", adslotId='" + adslotId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", downloadKey='" + downloadKey + '\'' +
                ", amount='" + amount + '\'' +
                ", installTimestamps=" + installTimestamps +
                ", cpm=" + cpm +
                ", scene=" + scene +
                ", inciteBehaviorBean=" + inciteBehaviorBean +
                ", authCode='" + authCode + '\'' +
                '}';
    }
}
