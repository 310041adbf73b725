package com.torbedor.iReader.core.serializedEpub.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A button of the fee page: what it says, what it does (its type, e.g. "video_ad") and the URL it
 * opens. Also the ad link of the fee page.
 */
public class FeeButton implements Serializable {
    /**
     * Defaults to empty rather than null, so a button sent without a type can be compared without
     * a null check.
     */
    @JSONField(name = "type")
    public String mType = "";
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "url")
    public String mUrl;
    /** Drawn highlighted. */
    @JSONField(name = "isLight")
    public boolean isLight;
    /** What the button stands for within its type, e.g. "subscribe" or "recharge". */
    public String detailType;
}
