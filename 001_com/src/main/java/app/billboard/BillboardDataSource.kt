/*
 * Supplies billboard items as a LiveData list that starts empty; callers receive this same mutable
 * instance and update it directly.
 */
package app.billboard

import androidx.lifecycle.MutableLiveData
import data.source.Identifiable
import data.source.ItemProvider

class BillboardDataSource: ItemProvider<Identifiable> {
    private val dataSource: MutableLiveData<List<Identifiable>> = MutableLiveData(emptyList())

    override fun getDataSource(): MutableLiveData<List<Identifiable>> {
        return this.dataSource
    }
}
