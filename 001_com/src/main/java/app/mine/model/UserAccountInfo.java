/*
 * Parses the profile response into user info, balance, VIP and voucher parts, and adds locally
 * recorded reading time to the reading figures. The no-argument constructor gives empty parts with
 * loaded false. The JSON constructor sets loaded true only after every section has parsed. The
 * nested classes start from MineUrls entry URLs and ignore empty URLs from the server, so those
 * defaults stay in place.
 */
package app.mine.model;

import android.text.TextUtils;

import app.mine.MineUrls;

import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息 相关model
 * <p>
 * 用户信息 + 金额 + 代金券 + 会员信息 + 阅读时间统计
 */
public class UserAccountInfo {

    public final UserInfo userInfo;
    public final Account2 account;
    public final Vip vip;
    public final Voucher voucher;

    public final boolean loaded;

    //未加载的空数据
    public UserAccountInfo() {
        this.loaded = false;
        userInfo = new UserInfo();
        account = new Account2();
        vip = new Vip();
        voucher = new Voucher();
    }

    public UserAccountInfo(String jsonStr) throws JSONException, JSONCodeException {
        userInfo = new UserInfo();
        account = new Account2();
        vip = new Vip();
        voucher = new Voucher();
        JSONObject json = new JSONObject(jsonStr);
        // getInt and getJSONObject throw JSONException when code, body or any of the four sections
        // is missing; fields inside a section use opt reads and fall back to empty text, false or
        // 0.
        int code = json.getInt("code");
        // A non-zero code aborts with JSONCodeException carrying the server's msg, so no object is
        // built.
        if (code != 0) {
            String msg = json.getString("msg");
            throw new JSONCodeException(code, msg);
        }
        JSONObject body = json.getJSONObject("body");
        JSONObject userJson = body.getJSONObject("userInfo");
        userInfo.nick = userJson.optString("nick");
        userInfo.avatar = userJson.optString("avatar");
        userInfo.isVip = userJson.optBoolean("isVip");
        userInfo.rack = userJson.optString("rank");
        userInfo.read_count = userJson.optInt("readBook");
        // Today's time comes only from local data; integer division drops leftover seconds, so 150
        // seconds shows as 2 minutes.
        userInfo.read_today_minute = Util.getTodayReadingTime() / 60;//今日阅读时长，秒转分钟
        // Server and local totals are added before dividing, e.g. 5400 + 1800 seconds gives 2
        // hours; any remainder is dropped.
        userInfo.total_read_hour = (int) ((userJson.optInt("readTime") + Util.getLocalAllReadingTime()) / 3600);//总阅读时长，服务器来的单位为秒
        userInfo.isVerified = userJson.optBoolean("verification");

        JSONObject accountJson = body.getJSONObject("account");
        account.setUrl(accountJson.optString("url"));
        account.balance = accountJson.optInt("balance");
        account.voucher = accountJson.optInt("voucher");
        account.setRechargeUrl(accountJson.optString("rechargeUrl"));

        JSONObject vipJson = body.getJSONObject("vip");
        vip.expireTime = vipJson.optString("expireTime");
        vip.setUrl(vipJson.optString("url"));

        JSONObject voucherJson = body.getJSONObject("voucher");
        voucher.desc = voucherJson.optString("desc");
        voucher.setUrl(voucherJson.optString("url"));


        loaded = true;
    }


    /**
     * An inner, non-static class, so each instance is tied to its enclosing UserAccountInfo.
     */
    public class Account2 {
        private String url = MineUrls.ASSETS_URL;
        public int balance;//余额
        public int voucher;//代金券
        private String rechargeUrl = MineUrls.RECHARGE_URL; //充值的入口

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            // An empty or null url returns early and keeps the current value, at first the
            // MineUrls default.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = url;
        }

        public String getRechargeUrl() {
            return rechargeUrl;
        }

        public void setRechargeUrl(String rechargeUrl) {
            if (TextUtils.isEmpty(rechargeUrl)) {
                return;
            }
            this.rechargeUrl = rechargeUrl;
        }
    }

    public class Vip {
        public String expireTime;//vip到期时间
        private String url = MineUrls.VIP_URL;  //会员的入口链接

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = url;
        }
    }

    public class Voucher {
        public String desc;
        private String url = MineUrls.GIFT_CENTER_URL; //代金券的入口链接

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = url;
        }
    }


}
