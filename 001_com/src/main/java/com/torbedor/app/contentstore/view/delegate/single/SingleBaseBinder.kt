/*
 * Base for MultiType item binders: it wraps the view from createItemView in an anonymous
 * RecyclerView.ViewHolder, so subclasses only supply the view. Bind, detach and recycle do nothing
 * unless overridden.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

abstract class SingleBaseBinder<T> : ItemViewBinder<T, RecyclerView.ViewHolder>() {

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        // The holder has no fields of its own, so subclasses reach their content through
        // holder.itemView.
        return object : RecyclerView.ViewHolder(createItemView(inflater, parent)) {}
    }

    abstract fun createItemView(inflater: LayoutInflater, parent: ViewGroup): View

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T) {

    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    }

}
