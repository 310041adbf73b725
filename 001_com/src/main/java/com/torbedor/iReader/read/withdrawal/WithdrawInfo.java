package com.torbedor.iReader.read.withdrawal;

import android.text.TextUtils;

/**
 * Withdrawal config and the user's bound accounts: amount, texts, which methods are enabled and
 * the WeChat / Alipay accounts already bound.
 */
public class WithdrawInfo {

    /** Account type for {@link #bindAccount}: WeChat. */
    public static final int TYPE_WECHAT = 1;
    /** Account type for {@link #bindAccount}: Alipay. */
    public static final int TYPE_ALIPAY = 2;

    public int type;
    public String text;
    public String url;
    public double money;
    public String desc;
    public boolean weixinEnabled;
    public boolean alipayEnabled;
    public String user;
    public String wechatId;
    public String wechatName;
    public String aliId;
    public String aliName;
    public String pkgName;
    public String preType;
    public String defaultMethod;

    public boolean hasWechatBound() {
        // Bound means a non-empty id. A name alone does not count.
        return !TextUtils.isEmpty(wechatId);
    }

    public boolean hasAlipayBound() {
        return !TextUtils.isEmpty(aliId);
    }

    /** Records an account bound just now. */
    public void bindAccount(int accountType, String id, String name) {
        // Any type other than TYPE_ALIPAY is stored as WeChat. The new values replace the old
        // ones, and a null or empty id makes the account count as unbound.
        if (accountType == TYPE_ALIPAY) {
            aliId = id;
            aliName = name;
        } else {
            wechatId = id;
            wechatName = name;
        }
    }
}
