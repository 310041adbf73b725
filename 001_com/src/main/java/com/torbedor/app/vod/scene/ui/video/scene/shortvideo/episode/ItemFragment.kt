/*
 * Shows one page of up to 30 episodes in a five-column grid inside a BlockManager view.
 * updatePageData marks the fragment ready and fills it, and onPageRefresh refills only after that.
 * fillPage either hands the page's slice to the adapter or asks dataSource for that page's range.
 * It never replaces data the adapter already holds.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.iReader.tools.Util

import data.source.Identifiable

import kotlin.math.min

/**
 * A fragment representing a list of Items.
 */
class ItemFragment(
    val pageIndex: Int = 0,
    val info: Episode? = null,
    val config: ChooseEpisodeListener? = null,
    val episodes: ArrayList<EpisodeItem>? = null,
    val dataSource: EpisodeDataSource<Identifiable>? = null
) : Fragment() {
    var recyclerView: RecyclerView? = null
    var adapter = ItemAdapter(info)

    var blockManager: BlockManager? = null

    /**
     * Set only by updatePageData; until then onPageRefresh ignores refreshes.
     */
    var isDataReady = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        blockManager = BlockManager(this)
        blockManager?.addBlock(EpisodeItemBlock())
        return blockManager?.createView(-3)!!
    }

    override fun onResume() {
        super.onResume()
        Log.e("testuser", "onResume")
    }

    @MainThread
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.recycler_view)
        adapter.setListener(config)
        recyclerView?.run recycler@{
            // Inside run, the bare adapter name is the RecyclerView's property, so the fragment's
            // adapter is reached through the label.
            adapter = this@ItemFragment.adapter
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // 设置布局管理器
            layoutManager = GridLayoutManager(
                context, SPAN_COUNT
            )
            addItemDecoration(
                SelectionsItemDecoration(SPAN_COUNT, itemSpacing)
            )
        }
    }

    private fun fillPage(mutableList: ArrayList<EpisodeItem>, position: Int) {
        if (mutableList.size <= 0) {
            Log.e("testuser", "mutableList.size <= 0")
            return
        }
        val adapterSize = adapter.getData()?.size ?: 0
        if (adapterSize > 0) {
            return
        }
        if (!isPageReady(position, mutableList)) {
            // Requests the page's 1-based inclusive range, so position 2 asks for 61 to 90. The id
            // falls back to 0 when info is null.
            dataSource?.requestPage(info?.id ?: 0, position * 30 + 1, (position + 1) * 30)
            return
        }
        val data = getPageData(position, mutableList)
        adapter.setData(data)
    }

    private fun getPageData(position: Int, mutableList: ArrayList<EpisodeItem>): List<EpisodeItem> {
        val start = position * 30 + 1
        val retList = ArrayList<EpisodeItem>()
        // Bounds are 1-based and capped at the list size. For example, position 1 with 45 items
        // copies indices 30 to 44, giving 15 items.
        for (i in start..min(start + 30 - 1, mutableList.size)) {
            retList.add(mutableList[i - 1]) // 从 1 开始算起
        }
        return retList
    }

    private fun isPageReady(position: Int, mutableList: ArrayList<EpisodeItem>): Boolean {
        val start = position * 30 + 1
        if (start > mutableList.size) {
            return false
        }
        // Readiness depends only on the page's first entry: when that entry's isSelected is true,
        // the page counts as not ready.
        return !mutableList[start - 1].isSelected
    }

    companion object {
        private const val SPAN_COUNT = 5
        private val itemSpacing = Util.dipToPixel2(58)
    }

    fun notifyOrderChanged(previousOrder: Int, currentOrder: Int) {
        // Orders are 1-based across all pages, and subtracting this page's first order gives
        // adapter positions. For example, page 1 with orders 35 and 32 gives 4 and 1, so items 1
        // to 4 are refreshed.
        val basePosition = pageIndex * 30 + 1
        val originPositon = previousOrder - basePosition
        val currentPosition = currentOrder - basePosition
        // Both branches start at the smaller position and cover both ends; equal orders refresh a
        // single item.
        if (originPositon > currentPosition) {
            adapter.notifyItemRangeChanged(
                currentPosition,
                originPositon - currentPosition + 1,
                "order_change"
            )
        } else {
            adapter.notifyItemRangeChanged(
                originPositon,
                currentPosition - originPositon + 1,
                "order_change"
            )
        }
    }

    fun onPageRefresh(pageIndex: Int, mutableList: ArrayList<EpisodeItem>) {
        if (!isDataReady) {
            return
        }
        fillPage(mutableList, pageIndex)
    }

    fun updatePageData(pageIndex: Int, mutableList: ArrayList<EpisodeItem>) {
        isDataReady = true
        //添加数据
        fillPage(mutableList, pageIndex)
    }
}
