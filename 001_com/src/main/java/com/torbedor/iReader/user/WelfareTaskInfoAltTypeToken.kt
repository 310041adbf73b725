/*
 * Captures WelfareTaskInfoBean as a Gson TypeToken for deserialization.
 */
package com.torbedor.iReader.user

import com.google.gson.reflect.TypeToken
import com.torbedor.iReader.user.model.WelfareTaskInfoBean

internal class WelfareTaskInfoAltTypeToken : TypeToken<WelfareTaskInfoBean>()
