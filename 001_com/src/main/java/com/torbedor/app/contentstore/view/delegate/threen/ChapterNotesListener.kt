package com.torbedor.app.contentstore.view.delegate.threen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

/**
 * A section row that is itself a three-column list of the section's items I (no card around it):
 * subclasses make and bind the items and may decorate the list.
 */
abstract class ChapterNotesListener<T, I> : ItemViewBinder<T, ChapterNotesListener.ViewHolder>() {

    /**
     * The row's item view is the inner list itself.
     */
    class ViewHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView) {
        var innerAdapter: ThreeNInnerAdapter<*>? = null
    }

    /**
     * The list is built in code as a full-width, wrap-height three-column grid.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val recyclerView = RecyclerView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
            )
            layoutManager = GridLayoutManager(parent.context, 3)
        }
        // The inner adapter calls back into this binder's abstract onCreateView and three-argument
        // onBindViewHolder.
        val adapter = ThreeNInnerAdapter<I>({ p, type -> onCreateView(p, type) }, { h, position, i -> onBindViewHolder(h, position, i) })
        recyclerView.adapter = adapter
        // Runs once per created holder, after the adapter is set, so decorations added here are
        // not stacked on every bind.
        onAttachedToRecyclerView(recyclerView)
        return ViewHolder(recyclerView).also { it.innerAdapter = adapter }
    }

    /**
     * The cast holds because onCreateViewHolder made this adapter with I.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: T) {
        @Suppress("UNCHECKED_CAST")
        onBindItem(holder.innerAdapter as ThreeNInnerAdapter<I>?, item)
    }

    /**
     * Subclasses hand the item's list to the adapter here; null only for a holder not made by
     * onCreateViewHolder.
     */
    open fun onBindItem(adapter: ThreeNInnerAdapter<I>?, item: T) {
    }

    open fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    }

    abstract fun onCreateView(parent: ViewGroup, ns: Int): View

    /**
     * item is null for a position past the end of the adapter's items.
     */
    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: I?)
}
