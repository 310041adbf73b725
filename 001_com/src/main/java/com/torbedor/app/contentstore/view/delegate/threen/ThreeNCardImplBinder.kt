/*
 * Binds a three-column section card: the outer card is built from an ItemBlock and shows the
 * LocalSection, while its inner RecyclerView lists the section's shortPlayerList, one
 * InnerItemBlock per cell. For the card and for each cell, the binder puts data into the view's
 * block manager and then sends VIEW_HOLDER_BIND_EVENT, which the blocks observe to run their
 * bindData. Cells also receive their layout position, which sets the rank number and its
 * background.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.vellelor.iReaderFree.R
import com.torbedor.app.contentstore.view.decoration.BillBoardItemDecoration
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.view.block.find
import com.torbedor.utils.extension.getDp

import app.local.LocalSection
import app.local.Position
import app.local.LocalIxdaTra

/**
 * ThreeN 卡样式 绑定器
 */
class ThreeNCardImplBinder(
    private val eventBlock: (blockManager: BlockManager) -> Unit = {},
    private val itemBlock: () -> ThreeNCardItemBlock,
    private val innerBlock: () -> ThreeNCardInnerItemBlock
) : ThreadNBaseDelegate<LocalSection, LocalIxdaTra>() {

    /**
     * 绑定了整体
     */
    override fun bindHolder(holder: ViewHolder, item: LocalSection) {
        // The block manager is looked up from itemView on every bind; if find() returns null, the
        // ?. calls skip and neither the data nor the event is delivered.
        super.bindHolder(holder, item)
        holder.itemView.find()?.putData(item)
        // 数据放入后再通知绑定事件
        holder.itemView.find()?.putData("VIEW_HOLDER_BIND_EVENT", true)
    }


    /**
     * 绑定内部的适配器
     */
    override fun bindInnerAdapter(adapter: ThreeNInnerAdapter<LocalIxdaTra>?, item: LocalSection) {
        super.bindInnerAdapter(adapter, item)
        // A null adapter leaves the inner list untouched.
        adapter?.setItems(item.shortPlayerList)
    }

    /**
     * 添加装饰
     */
    override fun addDecoration(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(
            BillBoardItemDecoration(
                spanCount = 3,
                horizontalDecoration = getDp(24).toInt(),
                verticalDecoration = getDp(13).toInt()
            )
        )
    }


    /**
     * 创建内部子项的
     */
    override fun createView(parent: ViewGroup, viewType: Int): View {
        // Every cell gets its own BlockManager and a fresh block from the innerBlock factory;
        // eventBlock runs before the block is added, and a null result from createView throws.
        return BlockManager(parent.context).apply {
            eventBlock(this)
            addBlock(innerBlock())
        }.createView(-3)!!
    }


    /**
     * 创建总体的
     */
    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return BlockManager(parent.context).apply {
            addBlock(itemBlock())
        }.createViewIn(FrameLayout(parent.context).apply {
            // The wrapper fills the list's width and wraps its content height.
            this.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            )
        })!!
    }

    /**
     * 获取内部列表
     */
    override fun getRecyclerView(holder: ViewHolder): RecyclerView {
        // The card layout must contain billboard_rv for the inner list to be found.
        return holder.itemView.findViewById<RecyclerView>(R.id.billboard_rv)
    }

    /**
     * 绑定子项
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: LocalIxdaTra?) {
        // A null item puts no LocalIxdaTra, but the position and bind event are still sent.
        item?.let {
            holder.itemView.find()?.putData(item)
        }
        // The inner block shows position + 1, so layoutPosition 0 shows "1"; the position is put
        // before the event because the inner bindData returns early without it.
        holder.itemView.find()?.putData("VIEW_HOLDER_POSITION", Position(holder.layoutPosition))
        holder.itemView.find()?.putData("VIEW_HOLDER_BIND_EVENT", true)
    }
}
