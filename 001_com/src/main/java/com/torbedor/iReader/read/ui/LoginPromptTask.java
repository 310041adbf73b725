/*
 * Starts login from the fragment's activity; OrderQueryListener runs it on the UI thread when an
 * order query answers code 50000.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.account.AccountHelper;

class LoginPromptTask implements Runnable {

    final OrderQueryListener outer;

    LoginPromptTask(OrderQueryListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        AccountHelper.startLogin(this.outer.fragment.getActivity(), null);
    }
}
