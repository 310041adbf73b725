package com.torbedor.app.contentstore.view.delegate.single

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.c

/**
 * Subclasses only build the row view; every row uses a plain anonymous ViewHolder.
 */
abstract class SingleBaseBinder<T> : c<T, RecyclerView.ViewHolder>() {

    override fun j(holder: RecyclerView.ViewHolder) {
        super.j(holder)
    }

    override fun o(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(createItemView(inflater, parent)) {}
    }

    abstract fun createItemView(inflater: LayoutInflater, parent: ViewGroup): View

    /**
     * Does nothing here; SingleImplBinder overrides it to hand the item to the row block.
     */
    override fun f(holder: RecyclerView.ViewHolder, item: T) {

    }

    override fun k(holder: RecyclerView.ViewHolder) {
    }

    override fun l(holder: RecyclerView.ViewHolder) {
    }

}
