/*
 * Gson type token that keeps the full ReadPageNoDisturb.AdParamEventInfo type for deserialization.
 */
package com.torbedor.iReader.JNI.reflect

import com.google.gson.reflect.TypeToken
import com.torbedor.iReader.JNI.reflect.model.ReadPageNoDisturb

class AdParamEventInfoTypeTokenOne : TypeToken<ReadPageNoDisturb.AdParamEventInfo>()
