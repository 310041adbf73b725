/*
 * Callback reporting either successful completion or failure with a numeric code and message.
 */
package com.dorbetor.store;

public  interface  StatusListener {

    public void onFinish();
    public void onError(int code, String errorMsg);
}
