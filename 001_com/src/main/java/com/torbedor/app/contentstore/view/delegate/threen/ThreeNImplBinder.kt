package com.torbedor.app.contentstore.view.delegate.threen

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.contentstore.view.decoration.BillBoardItemDecoration
import com.torbedor.app.view.block.BlockFinder
import com.torbedor.app.view.block.BlockManager
import com.torbedor.utils.extension.getDp
import app.local.LocalSection
import app.local.LocalIxdaTra

/**
 * Hands each LocalIxdaTra of a LocalSection to a block-based inner list. eventBlock runs on every
 * created item view, before the item block is added.
 */
open class ThreeNImplBinder(
    private val eventBlock: (blockManager: BlockManager) -> Unit = {},
    private val itemBlock: () -> ThreeNInnerItemBlock
) : ChapterNotesListener<LocalSection, LocalIxdaTra>() {

    override fun onBindItem(adapter: ThreeNInnerAdapter<LocalIxdaTra>?, item: LocalSection) {
        super.onBindItem(adapter, item)
        adapter?.setItems(item.shortPlayerList)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val margin = 16.getDp()
        val gap = 8.getDp()
        recyclerView.addItemDecoration(BillBoardItemDecoration(3, margin.toInt(), gap.toInt()))
    }

    override fun onCreateView(parent: ViewGroup, ns: Int): View {
        val blockManager = BlockManager(parent.context)
        eventBlock.invoke(blockManager)
        blockManager.addBlock(itemBlock())
        // Throws if the manager returns no view.
        return blockManager.createView(-3)!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: LocalIxdaTra?) {
        // A null item stores nothing new, but the bind event below is still sent.
        item?.let {
            val block = BlockFinder.findBlock(holder.itemView)
            block?.putData(it)
        }
        // ThreeNInnerItemBlock draws only when this event arrives and reads the stored LocalIxdaTra,
        // so the event must follow putData(it).
        val block = BlockFinder.findBlock(holder.itemView)
        block?.putData("VIEW_HOLDER_BIND_EVENT", true)
    }
}
