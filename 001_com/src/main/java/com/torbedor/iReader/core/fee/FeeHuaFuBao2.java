package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Fee task whose exec only requests an order id (answered unpaid); every field starts as an empty
 * string, never null.
 */
public class FeeHuaFuBao2 extends FeeTask implements Serializable {

    private String mMerID = "";
    private String mGoodsID = "";
    private String mAmount = "";
    private String mResultURL = "";
    private String mOrderURL = "";
    private String mOrderID = "";
    private String mStatus = "";
    private String mMerdate = "";
    private String mMerPriv = "";
    private boolean mIsLargeFee = false;

    @Override
    public boolean initFormJson(JSONObject obj) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return true;
    }

    @Override
    public void exec() {
        // Execution is just the order-id request, which answers unpaid.
        reqOrderID();
    }

    /** No order id is requested and nothing is charged: answers as a cancelled wait (603). */
    public void reqOrderID() {
        APP.sendEmptyMessage(603);
    }

    @Override
    public void showSMSProgressDialog(String tn) {
        String msg = AppStrings.waitingTip;
        APP.showProgressDialog(msg,
                new APP.DialogCancelListener() {
                    @Override
                    public void onCancel(Object dialog) {
                        // Cancelling the waiting dialog posts message 603 with no payload.
                        APP.sendEmptyMessage(603);
                    }
                },
                null);
    }

    public boolean isLargeFee() {
        return mIsLargeFee;
    }

    public void openHuaFuBao() {
    }
}
