package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.app.APP;

/** A share started from a page: a failure other than a cancel is shown as a toast. */
public class ShareCallback extends ShareStatus {

    @Override
    public void notifyShareStatus(MessageReq request, int status, String msg) {
        super.notifyShareStatus(request, status, msg);
        if (status != 0 && status != 8 && msg != null && msg.length() > 0) {
            APP.showToast(msg);
        }
    }
}
