package com.torbedor.app.contentstore.view.delegate.threen

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The inner list of a three-column section: the binder that owns it makes each item's view and
 * binds each item.
 */
class ThreeNInnerAdapter<I>(
    private val createView: (parent: ViewGroup, viewType: Int) -> View,
    private val bindItem: (holder: RecyclerView.ViewHolder, position: Int, item: I?) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<I> = emptyList()

    /**
     * Null clears the list; the whole list is replaced, so every item is redrawn.
     */
    fun setItems(items: List<I>?) {
        this.items = items ?: emptyList()
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A plain holder is enough: all binding goes through the bindItem callback.
        return object : RecyclerView.ViewHolder(createView(parent, viewType)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull gives null instead of throwing for a position past the items.
        bindItem(holder, position, items.getOrNull(position))
    }

    override fun getItemCount(): Int = items.size
}
