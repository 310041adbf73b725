package com.torbedor.iReader.thirdplatform.push

import com.hihonor.push.sdk.HonorPushCallback
import com.torbedor.iReader.tools.LOG

/** Logs the result of switching the Honor notification centre on. */
class TurnOnCallback : HonorPushCallback<Void?> {
    override fun onSuccess(result: Void?) {
        LOG.I(HonorPushAgent.TAG, "notification centre on")
    }

    /**
     * Failure is only logged. Nothing here retries the switch, so the notification centre stays as
     * it was until the switch is applied again.
     */
    override fun onFailure(errorCode: Int, errorString: String?) {
        LOG.E(HonorPushAgent.TAG, "notification centre on failed: $errorCode $errorString")
    }
}

/** Logs the result of switching the Honor notification centre off. */
class TurnOffCallback : HonorPushCallback<Void?> {
    override fun onSuccess(result: Void?) {
        LOG.I(HonorPushAgent.TAG, "notification centre off")
    }

    /**
     * Failure is only logged. Nothing here retries, so the notification centre stays on.
     */
    override fun onFailure(errorCode: Int, errorString: String?) {
        LOG.E(HonorPushAgent.TAG, "notification centre off failed: $errorCode $errorString")
    }
}
