/*
 * Gson TypeToken capturing Int for deserializing JSON into an Int.
 */
package com.torbedor.iReader.tools

import com.google.gson.reflect.TypeToken

class JsonTypeTokenTwo : TypeToken<Int>() {
}
