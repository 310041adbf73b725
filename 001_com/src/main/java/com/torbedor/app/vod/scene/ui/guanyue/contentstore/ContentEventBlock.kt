/*
 * Handles exposure, click and collect events for short-drama items. Exposure and click both send
 * analytics events built from one shared payload, and a click also opens the detail screen.
 * prepareCollectItem toggles an item's collected state and keeps its count, the view model's
 * report and the ColdReadIxdaTraMgr store in step. prepareCollectStatus makes the item agree with
 * that store.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import com.torbedor.app.contentstore.view.block.EventBlock
import app.local.LocalIxdaTra
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailFragment
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr
import com.torbedor.iReader.bookshelf.item.BookshelfItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.sls.util.JsonParams
import com.torbedor.utils.ToastUtil
import org.json.JSONObject

/**
 * 短剧内容事件 Block：处理曝光、点击和收藏，上报短剧相关埋点，直接操作 ViewModel 与 LocalIxdaTra。
 */
internal class ContentEventBlock(
	private val viewModel: ContentTabViewModel,
	private val barTab: String,
	private val topTab: String,
	private val topTabId: String
) : EventBlock() {

	/**
	 * Builds a new JSONObject on each call, so onItemClicked can add bar_tab without touching the
	 * exposure payload.
	 */
	private fun buildPlayParams(item: LocalIxdaTra): JSONObject {
		val json = JSONObject()
		JsonParams.put(json, "position", "duanju")
		JsonParams.put(json, "top_tab", topTab)
		JsonParams.put(json, "top_tab_id", topTabId)
		JsonParams.put(json, "duanju_name", item.ixdaTraName)
		JsonParams.put(json, "duanju_id", item.id.toString())
		return json
	}

	/**
	 * Mutates the item in place and returns the same instance; the collect count moves by exactly
	 * one in each direction.
	 */
	override fun prepareCollectItem(item: LocalIxdaTra): LocalIxdaTra {
		item.collected = !item.collected
		if (item.collected) {
			ToastUtil.showShort("追剧成功，已添加到「书架-短剧」")
			item.collectCount = item.collectCount + 1
			viewModel.reportCollectAdd(item.id.toString())
			val history = PluginRely.getBookReadHistory(item.id.toString())
			// With no read history the drama starts at chapter 1; a history chapIndex of 0 is also
			// raised to 1 below.
			val chapIndex = if (history == null) 1 else history.chapIndex
			ColdReadIxdaTraMgr.insertDrama(
				BookshelfItem.Builder()
					.setBookId(item.id)
					.setChapterIndex(if (chapIndex > 1) chapIndex else 1)
					.setBookName(item.ixdaTraName)
					.setTotalChapterCount(item.currentCount)
					.build()
			)
		} else {
			item.collectCount = item.collectCount - 1
			viewModel.reportCollectRemove(item.id.toString())
			ColdReadIxdaTraMgr.deleteDramaById(item.id.toString())
		}
		return item
	}

	override fun onItemExposed(item: LocalIxdaTra) {
		SensorsDataHelper.trackWithPageCheck("get_duanju_content", buildPlayParams(item))
	}

	/**
	 * The store is the source of truth. The count changes only when the local flag disagrees with
	 * it: for example, collected=true but missing from the store turns a count of 10 into 9.
	 */
	override fun prepareCollectStatus(item: LocalIxdaTra): LocalIxdaTra {
		val exist = ColdReadIxdaTraMgr.isDramaExist(item.id.toString())
		if (!exist && item.collected) {
			item.collectCount = item.collectCount - 1
		} else if (exist && !item.collected) {
			item.collectCount = item.collectCount + 1
		}
		item.collected = exist
		return item
	}

	override fun onItemClicked(item: LocalIxdaTra) {
		// The detail screen opens only when context is non-null, but the click event is tracked
		// either way.
		context?.let { IxdaTraDetailFragment.start(it, item.id) }
		val params = buildPlayParams(item)
		JsonParams.put(params, "bar_tab", barTab)
		SensorsDataHelper.trackWithPageCheck("click_duanju_content", params)
	}


}
