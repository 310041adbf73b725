/*
 * Receives an account-bind outcome with its message, plus loading and dismiss signals.
 */
package com.torbedor.iReader.account;

public interface BindCallback {
    public void onResult(boolean bSucc,String msg);
    public void onLoading();
    public void onDismiss();
}
