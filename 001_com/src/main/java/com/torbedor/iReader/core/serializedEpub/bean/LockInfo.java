package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The "LockInfo" of a locked chapter's read order: the order to unlock, its price in gold against
 * the user's balance, the video unlocks, the vip offers and the ad-wall configs, and the texts the
 * unlock page shows (as the server sends them).
 */
public class LockInfo implements Serializable {
    /**
     * A lock counts as real only when this is non-empty; see isValid.
     */
    @JSONField(name = "orderId")
    public String orderId;
    /** The book's price in yuan, shown on the lock; empty or "0": none. */
    @JSONField(name = "bookPrice")
    public String bookPrice;
    /** Gold needed to unlock. */
    @JSONField(name = "goldNum")
    public int goldNum;
    /** The user's gold. */
    @JSONField(name = "amount")
    public int amount;
    /** Chapters a video unlocks. */
    @JSONField(name = "unLockCountVideo")
    public int unLockCountVideo;
    /** 1: the chapter was given; the page only asks to read on. */
    @JSONField(name = "giveStatus")
    public int giveStatus;
    @JSONField(name = "vipOrderList")
    public ArrayList<VipOrderExt> mVipOrderList;
    @JSONField(name = "rechargeTypeList")
    public ArrayList<VipOrderRechargeBean> mRechargeTypeList;
    /** The ad-wall config of the video unlock (JSON). */
    @JSONField(name = "adWallConfig")
    public String jsonAdWallConfig;
    /** The ad-wall config of the gold unlock (JSON). */
    @JSONField(name = "lockGoldAdWallConfig")
    public String jsonLockGoldAdWallConfig;

    @JSONField(name = "videoBtnTxt")
    public String videoBtnTxt;
    /** The video button's text when the ad wall is on; may hold one %d for the reward count. */
    @JSONField(name = "videoAdWallBtnTxt")
    public String videoAdWallBtnTxt;
    @JSONField(name = "videoCoinTxt")
    public String videoCoinTxt;
    @JSONField(name = "videoAdWallCoinTxt")
    public String videoAdWallCoinTxt;
    @JSONField(name = "coinBtnTxt")
    public String coinBtnTxt;
    @JSONField(name = "amountTxt")
    public String amountTxt;
    @JSONField(name = "largessBtnTxt")
    public String largessBtnTxt;
    @JSONField(name = "vipSubTitle")
    public String vipSubTitle;

    /** A lock the server really sent: it names its order. */
    public boolean isValid() {
        // Null and empty both fail, so an order without an orderId is not treated as locked.
        return !TextUtils.isEmpty(orderId);
    }

    public boolean isGiveStatus() {
        // Any value other than 1 counts as not given, including a missing field, which reads as 0.
        return giveStatus == 1;
    }

    public String getVideoBtnStr() {
        return text(videoBtnTxt);
    }

    public String getVideoBtnAdWallStr(int rewardCount) {
        if (TextUtils.isEmpty(videoAdWallBtnTxt)) {
            return getVideoBtnStr();
        }
        // The text is formatted only when it holds %d. For example, "Watch for %d chapters" with 3
        // gives "Watch for 3 chapters". Text without %d is shown as is.
        return videoAdWallBtnTxt.contains("%d") ? String.format(videoAdWallBtnTxt, rewardCount) : videoAdWallBtnTxt;
    }

    public String getVideoCoinStr() {
        return getVideoCoinStr(false);
    }

    public String getVideoCoinStr(boolean adWall) {
        // The ad-wall text wins only when it is asked for and present. Otherwise the plain text is
        // used, and it is never null.
        return adWall && !TextUtils.isEmpty(videoAdWallCoinTxt) ? videoAdWallCoinTxt : text(videoCoinTxt);
    }

    public String getCoinBtnStr() {
        return text(coinBtnTxt);
    }

    /** The balance line; the bare balance when the server sends no text. */
    public String getAmountStr() {
        // For example, with no amountTxt and amount 120, the line is "120".
        return TextUtils.isEmpty(amountTxt) ? String.valueOf(amount) : amountTxt;
    }

    public String getLargessBtnStr() {
        return text(largessBtnTxt);
    }

    public String getVipSubTitleStr() {
        return text(vipSubTitle);
    }

    /** Clears the selection of every way to pay. */
    public void resetRechargeTypeSelectedStatus() {
        if (mRechargeTypeList == null) {
            return;
        }
        // Null entries are skipped, not removed.
        for (VipOrderRechargeBean bean : mRechargeTypeList) {
            if (bean != null) {
                bean.setSelectedStatus(0);
            }
        }
    }

    /** The selected way to pay; the first when none is selected; null when there is none. */
    public VipOrderRechargeBean getCurSelectedRechargeType() {
        if (mRechargeTypeList == null || mRechargeTypeList.isEmpty()) {
            return null;
        }
        for (VipOrderRechargeBean bean : mRechargeTypeList) {
            if (bean != null && bean.isSelected()) {
                return bean;
            }
        }
        // Falls back to the first entry, which may itself be null.
        return mRechargeTypeList.get(0);
    }

    /** The video unlock's ad-wall config as the ad-wall reply bundle. */
    public Bundle getUnlockAdWallParams() {
        return toBundle(jsonAdWallConfig);
    }

    /** The gold unlock's ad-wall config as the ad-wall reply bundle. */
    public Bundle getAdWallParams() {
        return toBundle(jsonLockGoldAdWallConfig);
    }

    /**
     * Null becomes empty, so callers can show the result without a check.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** Each key of the JSON config taken over with its type; null when there is no config. */
    private static Bundle toBundle(String json) {
        // A null or empty config gives null, not an empty bundle.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Bundle bundle = new Bundle();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                // Types are tested from narrow to wide: Integer and Long come before the general
                // Number case, which ends as a float.
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    // Doubles become floats and can lose digits. For example, 0.1234567891 is
                    // stored as about 0.12345679.
                    bundle.putFloat(key, ((Number) value).floatValue());
                } else if (value != null && value != JSONObject.NULL) {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            return bundle;
        } catch (Exception e) {
            // Malformed JSON yields null, the same as no config, so callers cannot tell the two
            // apart.
            return null;
        }
    }
}
