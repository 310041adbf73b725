package com.torbedor.sls.util

import com.torbedor.iReader.adThird.SensorsDataHelper

private object SessionIdProvider : () -> String {
    override fun invoke() = SensorsDataHelper.getSessionId()
}
