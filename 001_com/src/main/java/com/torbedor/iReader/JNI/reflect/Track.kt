/*
 * Reports three analytics events for the watch-a-video-to-skip-ads buttons on the reading page,
 * all sent through SensorsDataHelper.trackWithPageCheck. The bottom-bar click and exposure methods
 * read the same tip text from BottomBarCenterNoDisturbInfo and stop when it is null or empty. The
 * interstitial exposure method searches the current content view for a tagged view and reports the
 * task name carried in its tag. No state is kept between calls.
 */
package com.torbedor.iReader.JNI.reflect

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.read.ui.BookBrowserFragment
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

internal class Track {
    // 上报阅读页底部看视频免广告按钮点击
    fun readPageNoAdBtnClick() {
        val report = BottomBarCenterNoDisturbInfo
        // 先获取文案
        val btnStr: CharSequence? = report.getBottomTipStr((report.enableShowNoDisturbInfo()))
        // 上报
        if (btnStr.isNullOrEmpty()) return
        val data = JSONObject().apply {
            put("position", "阅读页底部看视频免广告")
            put("button", btnStr)
        }
        SensorsDataHelper.trackWithPageCheck("click_read_content", data)
    }

    // 上报插页免广告按钮曝光
    fun patchNoAdBtnExport() {
        val fragment = BookBrowserFragment.getContentViewRef()?.get() ?: return
        val btnHolder = fragment.findViewByTagContains() ?: return
        // 标签中 '|' 之后的部分为任务名
        val taskName = btnHolder.tag.toString().let { tagStr -> tagStr.indexOf('|').takeIf { it != -1 }?.let { tagStr.substring(it + 1) } }
        // 拼接 data: JSON
        try {
            val data = JSONObject().apply {
                put("position", "阅读页插页看视频免广告")
                put("task_name", taskName)
            }
            SensorsDataHelper.trackWithPageCheck("get_read_content", data)
        } catch (e: Exception) {
            LOG.E("BottomBarCenterInfo", e.stackTraceToString())
        }
    }

    // 上报底部按钮曝光动作
    // 这边文案与点击使用同一份底部文案, 为一份数据的两份上报
    fun readPageNoAdBtnExport() {
        val report = BottomBarCenterNoDisturbInfo
        // 先获取文案
        val btnStr: CharSequence? = report.getBottomTipStr(report.enableShowNoDisturbInfo())
        if (btnStr.isNullOrEmpty()) {
            LOG.I("BottomBarCenterInfo", "结束上报动作 , 理由是底部文案内容为空")
            return
        }
        // 上报
        val data = JSONObject().apply {
            put("position", "阅读页底部看视频免广告")
            put("content", btnStr)
        }
        SensorsDataHelper.trackWithPageCheck("get_read_content", data)

    }

    /**
     * This is a prefix match, so text after the prefix can carry the task name.
     */
    private fun isNoAdViewTag(v: View?) = v?.tag?.toString()?.startsWith("tag_for_no_ad_view_export_20250324_105010") ?: false

    // BFS
    fun View?.findViewByTagContains(): View? {
        if (this == null) return null
        // It is named stack but used as a queue, so the first match in level order wins.
        val stack = ArrayDeque<View>()
        stack.add(this)
        while (stack.isNotEmpty()) {
            val current = stack.removeFirst()
            if (isNoAdViewTag(current)) return current
            if (current is ViewGroup) {
                current.children.forEach(stack::add)
            }
        }
        return null
    }
}
