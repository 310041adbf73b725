package com.torbedor.iReader.JNI.reflect

import com.google.gson.reflect.TypeToken
import com.torbedor.iReader.JNI.reflect.model.ReadPageNoDisturb
import com.torbedor.net.BaseResponse

// Gson 解析 fetchTask 响应所用的类型标记
class `Model$fetchTask$1$invokeSuspend$$inlined$toObjFromJsonString$1`
: TypeToken<BaseResponse<List<ReadPageNoDisturb.Task>>>()
