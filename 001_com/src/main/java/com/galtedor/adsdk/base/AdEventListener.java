/*
 * Callback contract with start, success and failure hooks, none carrying data.
 */
package com.galtedor.adsdk.base;

public interface AdEventListener {

    void onStart();

    void onSuccess();

    void onFailure();

}
