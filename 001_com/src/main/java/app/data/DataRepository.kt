/*
 * Repository contract where the version defaults to 1, flag observation defaults to null and
 * sections are observed per channel.
 */
package app.data

import androidx.lifecycle.LiveData
import app.local.LocalSection

interface DataRepository {

    fun getVersion(): Int = 1

    fun setValue(k: String, value: Int)

    fun observeItems(channelId: String): LiveData<List<LocalSection>>

    fun observeFlag(key: String): LiveData<Boolean>? = null
}
