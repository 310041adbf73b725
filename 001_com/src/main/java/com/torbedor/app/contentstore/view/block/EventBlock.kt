package com.torbedor.app.contentstore.view.block

import android.annotation.SuppressLint
import com.torbedor.app.view.block.Block
import app.local.IxdaTra

/**
 * Base block that turns item events into overridable hooks. The collect click and the status query
 * both reply on the same result key, so listeners cannot tell the two apart by key.
 */
open class EventBlock : Block() {
    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("ON_ITEM_CLICK", IxdaTra::class.java).subscribe {
            onItemClicked(it)
        }

        getObservable("ON_ITEM_COLLECT_CLICK", IxdaTra::class.java)
            .subscribe { putData("ON_GET_ITEM_COLLECT_STATUS_RESULT", prepareCollectItem(it)) }

        getObservable("ON_GET_ITEM_COLLECT_STATUS", IxdaTra::class.java)
            .subscribe { putData("ON_GET_ITEM_COLLECT_STATUS_RESULT", prepareCollectStatus(it)) }


        getObservable("ON_EXPOSURE_ITEM", IxdaTra::class.java).subscribe {
            onItemExposed(it)
        }
    }

    /**
     * By default the item is returned unchanged; override to set the collect state before it is
     * published.
     */
    open fun prepareCollectItem(ixdaTra: IxdaTra): IxdaTra = ixdaTra

    open fun prepareCollectStatus(ixdaTra: IxdaTra): IxdaTra = ixdaTra

    open fun onItemExposed(ixdaTra: IxdaTra) {
    }

    open fun onItemClicked(ixdaTra: IxdaTra) {

    }
}
