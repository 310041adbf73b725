/*
 * Gson TypeToken capturing Float for deserializing JSON into a Float.
 */
package com.torbedor.iReader.tools

import com.google.gson.reflect.TypeToken

class JsonTypeTokenThree : TypeToken<Float>() {
}
