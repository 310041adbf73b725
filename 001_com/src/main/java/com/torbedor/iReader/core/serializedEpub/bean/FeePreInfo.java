package com.torbedor.iReader.core.serializedEpub.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * What the fee page of a chapter shows: price, balance, the auto-buy switch, its buttons and its
 * ad link.
 */
public class FeePreInfo implements Serializable {
    /**
     * Price and balance stay as the text the server sent, so they are shown without parsing a
     * number.
     */
    @JSONField(name = "price")
    public String mPrice;
    /** The user's balance. */
    @JSONField(name = "amount")
    public String mAmount;
    @JSONField(name = "autoBuySwitch")
    public boolean mAutoBuySwitch;
    @JSONField(name = "buttons")
    public FeeButton[] mFeeButtons;
    @JSONField(name = "adInfo")
    public FeeButton mAdInfo;
}
