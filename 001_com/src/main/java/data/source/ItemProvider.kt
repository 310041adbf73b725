/*
 * Exposes a LiveData list of Identifiable items that observers can watch.
 */
package data.source

import androidx.lifecycle.LiveData

interface ItemProvider<out Item: Identifiable> {
    fun getDataSource(): LiveData<out List<Item>>
}
