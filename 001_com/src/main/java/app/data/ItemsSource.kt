/*
 * Exposes channel items as observable LiveData, plus a trigger to refresh them.
 */
package app.data

import androidx.lifecycle.LiveData
import app.local.LocalChannelItemModel

interface ItemsSource {

    fun observeList(): LiveData<List<LocalChannelItemModel>>
    fun refresh()

}
