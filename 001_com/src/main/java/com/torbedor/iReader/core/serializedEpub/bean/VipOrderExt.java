package com.torbedor.iReader.core.serializedEpub.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/** A vip offer shown on a locked chapter: its name, prices, renewal and the order command. */
public class VipOrderExt implements Serializable {
    @JSONField(name = "name")
    public String name;
    /** What is paid, in yuan. */
    @JSONField(name = "price")
    public float price;
    /** The price before the discount, in yuan. */
    @JSONField(name = "basePrice")
    public float basePrice;
    /** The unit the offer renews by (month, ...), as shown. */
    @JSONField(name = "timeUnitTxt")
    public String timeUnitTxt;
    /** The command URL that places the order. */
    @JSONField(name = "cmdUrl")
    public String cmdUrl;
    /** 1: renewed automatically. */
    @JSONField(name = "isContinue")
    public int continueType;
    /** How many units of vip the offer gives. */
    @JSONField(name = "vipNum")
    public int vipNum;
    /** The text of the buy button, as the server sends it. */
    @JSONField(name = "btnTxt")
    public String btnTxt;

    public boolean isContinue() {
        // Only 1 means renewed. Any other value, including a missing field, means not renewed.
        return continueType == 1;
    }

    public int getVipNum() {
        return vipNum;
    }

    /** The buy button's text; the price when the server sends none. */
    public String getPriceBtnStr() {
        // For example, with no btnTxt and price 15.0, the button reads "15.0", as float text with
        // no currency sign.
        return TextUtils.isEmpty(btnTxt) ? String.valueOf(price) : btnTxt;
    }
}
