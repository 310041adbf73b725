/*
 * Supplies the session id as a function object, reading it from SensorsDataHelper on every call.
 */
package com.torbedor.sls.util

import com.torbedor.iReader.adThird.SensorsDataHelper

internal object SessionIdProvider : () -> String {
    override fun invoke() = SensorsDataHelper.getSessionId()
}
