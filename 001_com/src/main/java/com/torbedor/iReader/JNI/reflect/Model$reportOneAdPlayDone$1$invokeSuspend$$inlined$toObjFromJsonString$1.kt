package com.torbedor.iReader.JNI.reflect

import com.google.gson.reflect.TypeToken
import com.torbedor.iReader.JNI.reflect.model.ReadPageNoDisturb
import com.torbedor.net.BaseResponse

// Gson 解析 reportOneAdPlayDone 响应所用的类型标记
class `Model$reportOneAdPlayDone$1$invokeSuspend$$inlined$toObjFromJsonString$1`
: TypeToken<BaseResponse<ReadPageNoDisturb.Report>>()
