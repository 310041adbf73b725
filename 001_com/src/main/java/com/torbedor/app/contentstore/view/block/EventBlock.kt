/*
 * Subscribes to item click, collect, collect-status and exposure events from the block's
 * observables and routes each one to an overridable hook. Both collect events reply on
 * ON_GET_ITEM_COLLECT_STATUS_RESULT after passing the item through prepareCollectItem or
 * prepareCollectStatus. By default these return the item unchanged.
 */
package com.torbedor.app.contentstore.view.block

import android.annotation.SuppressLint
import com.torbedor.app.view.block.Block
import app.local.LocalIxdaTra

open class EventBlock : Block() {
    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("ON_ITEM_CLICK", LocalIxdaTra::class.java).subscribe {
            onItemClicked(it)
        }

        getObservable("ON_ITEM_COLLECT_CLICK", LocalIxdaTra::class.java)
            .subscribe { putData("ON_GET_ITEM_COLLECT_STATUS_RESULT", prepareCollectItem(it)) }

        getObservable("ON_GET_ITEM_COLLECT_STATUS", LocalIxdaTra::class.java)
            .subscribe { putData("ON_GET_ITEM_COLLECT_STATUS_RESULT", prepareCollectStatus(it)) }


        getObservable("ON_EXPOSURE_ITEM", LocalIxdaTra::class.java).subscribe {
            onItemExposed(it)
        }
    }

    open fun prepareCollectItem(ixdaTra: LocalIxdaTra): LocalIxdaTra = ixdaTra

    open fun prepareCollectStatus(ixdaTra: LocalIxdaTra): LocalIxdaTra = ixdaTra

    /**
     * Receives the items that ContentStoreBlock publishes as ON_EXPOSURE_ITEM when they are
     * partially shown.
     */
    open fun onItemExposed(ixdaTra: LocalIxdaTra) {
    }

    open fun onItemClicked(ixdaTra: LocalIxdaTra) {

    }
}
