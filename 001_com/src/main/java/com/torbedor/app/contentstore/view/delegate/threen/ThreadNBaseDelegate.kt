package com.torbedor.app.contentstore.view.delegate.threen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

/**
 * A section row (its view from [inflateView]) holding an inner three-column list (found with
 * [getRecyclerView]) of the section's items I: subclasses make and bind the inner items.
 */
abstract class ThreadNBaseDelegate<T, I> : ItemViewBinder<T, ThreadNBaseDelegate.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var innerAdapter: ThreeNInnerAdapter<*>? = null
    }

    /**
     * Order: view, its inner list, layout manager, adapter, then decorations, all once per holder.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val holder = ViewHolder(inflateView(inflater, parent))
        val recyclerView = getRecyclerView(holder)
        // A layout manager set by the layout is kept; otherwise a three-column grid is used.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = GridLayoutManager(parent.context, 3)
        }
        val adapter = ThreeNInnerAdapter<I>({ p, type -> createView(p, type) }, { h, position, i -> bindItem(h, position, i) })
        recyclerView.adapter = adapter
        // Called once per holder; decorating on each bind would add them again and again.
        addDecoration(recyclerView)
        holder.innerAdapter = adapter
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: T) {
        bindHolder(holder, item)
    }

    /**
     * Overridable to bind the row's own views as well; this default only feeds the inner list.
     */
    open fun bindHolder(holder: ViewHolder, item: T) {
        @Suppress("UNCHECKED_CAST")
        bindInnerAdapter(holder.innerAdapter as ThreeNInnerAdapter<I>?, item)
    }

    /**
     * adapter is null only for a holder not made by onCreateViewHolder.
     */
    open fun bindInnerAdapter(adapter: ThreeNInnerAdapter<I>?, item: T) {
    }

    open fun addDecoration(recyclerView: RecyclerView) {
    }

    abstract fun createView(parent: ViewGroup, viewType: Int): View

    abstract fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View

    /**
     * Called once, in onCreateViewHolder, on the view inflateView gave.
     */
    abstract fun getRecyclerView(holder: ViewHolder): RecyclerView

    /**
     * item is null for a position past the end of the adapter's items.
     */
    abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: I?)
}
