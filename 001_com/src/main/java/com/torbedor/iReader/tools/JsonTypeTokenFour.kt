/*
 * Gson TypeToken capturing Long for deserializing JSON into a Long.
 */
package com.torbedor.iReader.tools

import com.google.gson.reflect.TypeToken

class JsonTypeTokenFour : TypeToken<Long>() {
}
