package com.torbedor.iReader.read.ui.bean;

/**
 * A charge request from the reading page (message 210009): the order url, the pay type id,
 * whether it continues an earlier payment, and the ad / entry position it came from.
 */
public class PayInfoBean {
    public String cmdUrl;
    public String payType;
    public boolean isContinue;
    public int positionType;

    /**
     * Leaves cmdUrl and payType null, isContinue false and positionType 0.
     */
    public PayInfoBean() {
    }

    public PayInfoBean(String cmdUrl, String payType, boolean isContinue, int positionType) {
        this.cmdUrl = cmdUrl;
        this.payType = payType;
        this.isContinue = isContinue;
        this.positionType = positionType;
    }
}
