/*
 * Gson TypeToken for WelfareTaskInfoBean, which the dialog uses to parse its bean.
 */
package com.torbedor.iReader.user

import com.google.gson.reflect.TypeToken
import com.torbedor.iReader.user.model.WelfareTaskInfoBean

internal class WelfareTaskInfoTypeToken : TypeToken<WelfareTaskInfoBean>()
