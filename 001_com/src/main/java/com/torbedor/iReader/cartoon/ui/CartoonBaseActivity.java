/*
 * Base for cartoon screens that handles download-related handler messages, passing results to the
 * shared CartoonDownloadManager and then to the subclass's onDownloadResult. One code cancels a
 * task named by the string in obj and the number in arg1. Two codes first record success or
 * failure in the manager, and three only reach the subclass. Other codes go to ActivityBase's
 * handler.
 */
package com.torbedor.iReader.cartoon.ui;

import android.os.Message;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;

abstract class CartoonBaseActivity extends ActivityBase {

    @Override
    public boolean handleMessage(Message msg) {
        boolean isSucess = false;
        CartoonDownloadResult result = null;
        switch (msg.what) {
            case 204: {
                // obj must be a String here or the cast throws.
                CartoonDownloadManager.getInstance().cancelTask((String) msg.obj, msg.arg1);
                isSucess = true;
                break;
            }
            case 910003: {
                result = (CartoonDownloadResult) msg.obj;
                // The manager handles the result before the subclass callback runs.
                CartoonDownloadManager.getInstance().onDownloadSuccess(result);
                onDownloadResult(result);
                isSucess = true;
                break;
            }
            case 910004: {
                result = (CartoonDownloadResult) msg.obj;
                CartoonDownloadManager.getInstance().onDownloadFail(result);
                onDownloadResult(result);
                isSucess = true;
                break;
            }
            case 910005:
            case 910006:
            case 910007: {
                result = (CartoonDownloadResult) msg.obj;
                onDownloadResult(result);
                isSucess = true;
                break;
            }
        }
        // A handled code returns true without asking the parent; the parent sees only the other
        // codes.
        if (isSucess || super.handleMessage(msg)) {
            return true;
        }
        return false;
    }

    /**
     * Receives the result for each of the five result codes; it is null when msg.obj was null.
     */
    protected abstract void onDownloadResult(CartoonDownloadResult result);
}
