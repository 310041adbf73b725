/*
 * Registers the app with the Honor push service and reports its token to the server, handing off
 * to another channel agent when Honor push is unsupported or returns no token. register checks
 * support, initialises the client and requests a token. On success it stores the token, replays
 * any enable or disable request made earlier, and notifies MultiPushAgent and PushManager. The
 * pending flags hold those early requests until tokenReady becomes true, and setAlias2 does
 * nothing before then.
 */
package com.torbedor.iReader.thirdplatform.push

import android.content.Context
import com.vellelor.iReaderFree.R
import com.heytap.msp.push.HeytapPushManager
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.message.data.ActionCallback
import com.torbedor.iReader.tools.LOG
import device.RomUtils

class HonorPushAgent : PushChannelAgent {

    companion object {
        const val TAG = "push_HonorPushAgent"
    }


    /**
     * Picks the next agent to try when this one gives up: the Xiaomi agent on Xiaomi ROMs,
     * otherwise the Huawei agent.
     */
    override fun createFallback(): PushChannelAgent {
        return if (RomUtils.isXiaomi()) {
            XiaomiPushAgent()
        } else {
            HuaweiPushAgent()
        }
    }


    /**
     * Set by enablePush or disablePush when called before a token exists, and read once the token
     * arrives; if both are set, disabling wins.
     */
    private var turnOnPending: Boolean = false
    private var turnOffPending: Boolean = false
    private var pushToken: String? = null

    constructor() : super()

    override fun getAppId(): String {
        return APP.getString(R.string.app_key)
    }

    /**
     * Used when a token is already known, such as one from the message service's new-token
     * callback, so register returns at once. Property initializers run before this body, so the
     * later "tokenReady = false" declaration does not undo the assignment here.
     */
    constructor(pushToken: String) {
        this.pushToken = pushToken
        tokenReady = true
    }

    private var tokenReady = false

    override fun register(context: Context) {
        // 如果已经有key，优先使用该key
        if (tokenReady){
            return
        }
        LOG.I(TAG, "尝试使用荣耀通道")
        // Only the main process sets up the channel; other processes return without falling back.
        if (!IreaderApplication.isMainProcess) {
            LOG.E(TAG, "当前进程不是主进程，不必初始化荣耀通道")
            return
        }

        if (!HonorPushClient.getInstance().checkSupportHonorPush(APP.getAppContext())) {
            LOG.E(TAG, "当前设备不支持荣耀push通道，切换华为通道")
            fallbackToNext()
            return
        }
        HonorPushClient.getInstance().init(APP.getAppContext(),true);
        LOG.E(TAG, "荣耀push初始化成功，准备获取token")

        // 如果没有key，先注册
        HonorPushClient.getInstance().getPushToken(object : HonorPushCallback<String> {
            override fun onSuccess(content: String?) {
                // A null or empty token is handled like a failure and moves on to the fallback
                // agent.
                if (content == null) {
                    LOG.I(TAG, "获取荣耀token成功，token为空，尝试使用华为通道")
                    fallbackToNext()
                } else if (content.isEmpty()) {
                    LOG.I(TAG, "获取荣耀token成功，token不为空，长度为0，尝试使用华为通道")
                    fallbackToNext()
                } else {
                    pushToken = content
                    tokenReady = true
                    if (turnOffPending) {
                        disablePush(context)
                    } else if (turnOnPending) {
                        enablePush(context)
                    } else {

                        HeytapPushManager.getPushStatus()
                    }
                    MultiPushAgent.getInstance().onAgentRegistered()
                    PushManager.getInstance().syncAlias()
                }
            }

            override fun onFailure(errCode: Int, errString: String) {
                LOG.I(TAG, "获取荣耀token失败，errorCode: " + errCode + ", 尝试使用华为通道")
                fallbackToNext()
            }
        })
    }

    /**
     * Binds the Honor token to this platform on the server; success marks this agent suppressed in
     * MultiPushAgent, and failure clears that mark.
     */
    override fun setAlias2(context: Context?, alias: String?) {
        if (!tokenReady){
            return
        }
        LOG.I(TAG, "通知服务端，使用荣耀通道，token为：${pushToken}")
        PushManager.getInstance().bindCidWithCallback(appId,pushToken,platformName, object : ActionCallback<Any> {
            override fun onActionSuccess(data: Any?) {
                MultiPushAgent.getInstance().setSuppressed(this@HonorPushAgent,true)
                LOG.I(TAG, "通知服务端使用荣耀通道成功")
            }

            override fun onActionFailed(code: Any?) {
                MultiPushAgent.getInstance().setSuppressed(this@HonorPushAgent,false)
                LOG.E(TAG, "通知服务端使用荣耀通道失败${if (code is String) ":$code" else ""}",code as? Exception)
            }
        })
    }

    /**
     * Before a token exists the request is only recorded, then carried out after registration
     * succeeds.
     */
    override fun enablePush(context: Context) {
        if (!tokenReady){
            turnOnPending = true
            return
        }
        LOG.I(TAG, "打开荣耀通知栏状态")
        HonorPushClient.getInstance().turnOnNotificationCenter(TurnOnCallback())
    }

    override fun disablePush(context: Context) {
        if (!tokenReady){
            turnOffPending= true
            return
        }
        LOG.I(TAG, "关闭荣耀通知栏状态")
        HonorPushClient.getInstance().turnOffNotificationCenter(TurnOffCallback())
    }

    override fun getPlatformName(): String {
        return "honor"
    }

    override fun getPlatformId(): Int {
        return 12
    }
}
