/*
 * Base class for one share operation. It holds the request, the context and an optional status
 * listener, and subclasses supply doShare, cancelShare and canShare. Outcomes go through
 * handleSuccess or handleFailure, which each log, send an analytics event, store the code in the
 * Share singleton, notify the listener and recycle the singleton; failure also clears the held
 * references.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Context;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public abstract class ShareTaskBase {
    protected MessageReq request;
    protected IShareStatus shareStatus;
    protected Context context;

    protected ShareTaskBase(Context context, MessageReq req) {
        this.context = context;
        request = req;
    }

    /**
     * Any exception while building or sending the event is logged and not rethrown, including the
     * one a null request would cause after release().
     */
    private void trackShareResult(MessageReq request, String resultFlag) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", request.mBookId);
            properties.put("item_type", "book");
            properties.put("share_method", String.valueOf(request.mEnum));
            properties.put("share_location", request.mPos);
            properties.put("success_or_not",resultFlag);
            SensorsDataHelper.trackEvent("click_share_result", properties);
        } catch (Exception e) {
            LOG.e(e);
        }

    }

    /**
     * Posts code 8 to the listener on the UI thread. The cast needs context to be an Activity, and
     * release() sets context to null, so this must run before failure handling.
     */
    public void notifyShareCancel() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shareStatus != null) {
                    shareStatus.onShareStatus(request, 8, "");
                }
            }
        });
    }

    protected void onPrepare() {
    }

    public abstract void doShare();

    public abstract void cancelShare();

    public abstract boolean canShare();

    public void handleFailure(int err, String msg) {
        LOG.I("SA.SensorsDataAPI", "onFail:" + msg);
        // The result flag is err joined to msg, so err 3 with msg "denied" is sent as "3denied".
        // This runs before release() sets the request to null.
        trackShareResult(request,err+msg);
        Share.getInstance().setSharedStatus(err);
        if (shareStatus != null) {
            shareStatus.onShareStatus(request, err, msg);
        }
        Share.getInstance().recycle();
        release();
    }

    protected void handleSuccess() {
        LOG.I("SA.SensorsDataAPI", "onSuccess");
        trackShareResult(request,"sucess");
        Share.getInstance().setSharedStatus(0);
        if (shareStatus != null) {
            shareStatus.onShareStatus(request, 0, "");
        }
        // Subclasses hook in after the listener hears status 0 but before recycle. Unlike the
        // failure path, the references are not released.
        afterSuccess();
        Share.getInstance().recycle();
    }

    protected void afterSuccess() {
    }

    protected void release() {
        request = null;
        context = null;
        shareStatus = null;
    }

    public void setShareStatus(IShareStatus status) {
        shareStatus = status;
    }

}
