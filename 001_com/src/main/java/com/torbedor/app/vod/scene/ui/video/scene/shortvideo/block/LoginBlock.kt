package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block
import com.torbedor.iReader.account.AccountHelper

/**
 * A block whose look depends on the sign-in: when the page comes back (onResume) and the
 * sign-in state differs from the last one seen, [onLoginStateChanged] is told the new state.
 */
abstract class LoginBlock : Block() {
    private var lastLogin: Boolean? = null

    override fun onViewCreated() {
        super.onViewCreated()
        // Baseline taken at creation, so a sign-in change made while away is caught on the next
        // onResume.
        lastLogin = AccountHelper.isLogin()
    }

    override fun onResume() {
        super.onResume()
        val login = AccountHelper.isLogin()
        // Null means no state has been seen yet; the first check only records.
        if (lastLogin != null && lastLogin != login) {
            onLoginStateChanged(login)
        }
        lastLogin = login
    }

    abstract fun onLoginStateChanged(loginState: Boolean)
}
