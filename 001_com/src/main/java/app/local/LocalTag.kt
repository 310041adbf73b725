/*
 * Holds one tag label, read from the tag_value JSON key.
 */
package app.local

import com.google.gson.annotations.SerializedName

data class LocalTag(@SerializedName("tag_value") val tag: String = "")
