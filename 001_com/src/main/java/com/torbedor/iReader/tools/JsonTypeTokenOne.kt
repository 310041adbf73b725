package com.torbedor.iReader.tools

import com.google.gson.reflect.TypeToken

/**
 * Kotlin版TypeToken区分泛型
 */
class JsonTypeTokenOne : TypeToken<String>() {
}
