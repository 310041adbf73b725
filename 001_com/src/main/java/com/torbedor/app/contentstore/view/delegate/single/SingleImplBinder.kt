/*
 * Binds LocalSection items to rows built from blocks. createItemView runs eventBlock on a new
 * BlockManager, adds the block from itemBlock, and builds it into a full-width, wrap-height
 * FrameLayout. Later callbacks find the block from holder.itemView and pass it the section and the
 * attach and bind flags.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.local.LocalSection
import com.torbedor.app.view.block.BlockFinder
import com.torbedor.app.view.block.BlockManager

open class SingleImplBinder(
    private val eventBlock: BlockManager.() -> Unit = { },
    private val itemBlock: () -> SingleItemBlock
) : SingleBaseBinder<LocalSection>() {

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        BlockFinder.findBlock(holder.itemView)?.putData("VIEW_HOLDER_ATTACH_EVENT", true)
    }

    override fun createItemView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The !! throws if createViewIn returns null, so a failed build fails when the holder is
        // created.
        return BlockManager(parent.context)
            .apply {
                eventBlock()
                // itemBlock is invoked for each created view, so the lambda decides whether
                // holders share a block.
                addBlock(itemBlock())
            }
            .createViewIn(
                FrameLayout(parent.context)
                    .apply {
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    }
            )!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: LocalSection) {
        // The section is put before the bind flag, so a listener on VIEW_HOLDER_BIND_EVENT can
        // already read the new section.
        BlockFinder.findBlock(holder.itemView)?.putData(item)
        BlockFinder.findBlock(holder.itemView)?.putData("VIEW_HOLDER_BIND_EVENT", true)
    }

}
