/*
 * Retries the login that the privacy dialog interrupted, by calling loginByType with the login
 * type the listener holds.
 */
package com.torbedor.iReader.ui.fragment;

/**隐私政策弹窗之后原先要做的操作 */
class PrivacyDialogRunnable implements Runnable {

    final PrivacyDialogListener mPrivacyListener;

    PrivacyDialogRunnable(PrivacyDialogListener l) {
        mPrivacyListener = l;
    }

    @Override
    public void run() {
        mPrivacyListener.fragment.loginByType(mPrivacyListener.type);
    }
}
