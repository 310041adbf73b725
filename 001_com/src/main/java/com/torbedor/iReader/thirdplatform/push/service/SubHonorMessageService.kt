/*
 * Receives Honor push service callbacks and ignores data messages. Each new non-null token
 * replaces the active agent with an HonorPushAgent built from that token, which skips
 * registration.
 */
package com.torbedor.iReader.thirdplatform.push.service

import com.hihonor.push.sdk.HonorPushDataMsg
import com.torbedor.iReader.thirdplatform.push.HonorPushAgent
import com.torbedor.iReader.thirdplatform.push.MultiPushAgent
import com.torbedor.iReader.tools.LOG

class SubHonorMessageService : com.hihonor.push.sdk.HonorMessageService() {
    companion object {
        const val TAG = "subHonorMessageService"
    }

    override fun onMessageReceived(msg: HonorPushDataMsg?) {

    }

    override fun onNewToken(pushToken: String?) {
        super.onNewToken(pushToken)
        LOG.I(TAG, "应用使用过程中，push通道切换为荣耀【$pushToken")
        if (pushToken == null) return
        MultiPushAgent.getInstance().switchAgent(HonorPushAgent(pushToken))
    }
}
