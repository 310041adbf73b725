/*
 * Handles taps on a short-drama episode page (follow, like, episode menu, pause, clear screen,
 * seek and long press) and reports them to analytics through track. Follow state is kept in step
 * in three places: the EpisodeItem's follow flag, a "YES"/"NO" entry in the parent BlockManager
 * keyed by the drama's playId string, and the local shelf through ColdReadIxdaTraMgr.
 * PlayerItemViewModel is told of each change. parentManager is only set when a video_view_bind
 * event with true arrives, so follow clicks before that skip the parent record. Like clicks only
 * report the action and delegate it to the view model.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.block

import android.annotation.SuppressLint
import android.text.TextUtils
import com.bytedance.playerkit.player.playback.VideoView
import com.vellelor.iReaderFree.R
import dialog.ConfirmDialog
import app.ixdatra.IxdaTraDetail
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.PlayerItemViewModel
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CollectBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DemoClickBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ImmerseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.SeekBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isFollowed
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isLiked
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.setFollowState
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr
import com.torbedor.iReader.bookshelf.coldread.toBookshelfItem
import com.torbedor.iReader.plugin.PluginRely
import org.json.JSONObject

/**
 * 短剧点击事件处理。
 */
class ClickBlock(
    val feedFragment: IxdaTraDetailFragment,
    val viewModel: IxdaTraDetailViewModel
) : DemoClickBlock() {

    /**
     * Values stored in the parent BlockManager under the playId string; the bind handler compares
     * entries against isExistInShelf to set the follow flag.
     */
    val isExistInShelf = "YES"
    val noExistInShelf = "NO"

    /**
     * 父层 BlockManager，在 VideoView 绑定时获取。
     */
    private var parentManager: BlockManager? = null

    // ============= 埋点 ==============

    /**
     * 统一埋点入口。从 getData(IxdaTraDetail.EpisodeItem) 提取短剧信息附加到每条埋点属性中。
     */
    private fun track(
        eventName: String,
        position: String = "",
        status: String = "",
        windowName: String = "",
        button: String = ""
    ) {
        // Any exception while building or sending the event is swallowed, so a tracking failure
        // never interrupts the click handling.
        try {
            val params = JSONObject()
            val item = getData(IxdaTraDetail.EpisodeItem::class.java)
            // Empty optional fields are left out, while name and ids are always put; a null value
            // leaves that key out, as JSONObject.put removes the mapping for null.
            if (!TextUtils.isEmpty(position)) {
                params.put("position", position)
            }
            params.put("duanju_name", item?.playName)
            params.put("duanju_id", item?.playId?.toString())
            params.put("juji_id", item?.id?.toString())
            if (!TextUtils.isEmpty(status)) {
                params.put("status", status)
            }
            if (!TextUtils.isEmpty(windowName)) {
                params.put("window_name", windowName)
            }
            if (!TextUtils.isEmpty(button)) {
                params.put("button", button)
            }
            SensorsDataHelper.trackWithPageCheck(eventName, params)
        } catch (e: Exception) {
            // ignore
        }
    }

    // ============= 追剧 ================

    override fun collectClick() {
        // With no attached episode, the click does nothing.
        val currentItem = getData(IxdaTraDetail.EpisodeItem::class.java) ?: return
        // Unfollowing waits for a confirmation dialog, while following is applied at once.
        if (currentItem.isFollowed()) {
            // 首先上报埋点
            track("click_play_content", "追剧", "取消追剧")
            // 通过 CollectBlock 弹出取消追剧确认框
            getData(CollectBlock::class.java)?.showActionDialog(object : ConfirmDialog.ActionListener {
                override fun onCancelClick() {
                    track("click_window", windowName = "取消追剧", button = "再想想")
                }

                // Steps run in this order: item flag, parent record, button UI, view model, shelf
                // removal and then the confirm report. The parent key comes from currentItem
                // captured at click time, while the flag update re-reads the attached item.
                override fun onSureClick() {
                    // 通过 Block 更新状态
                    getData(IxdaTraDetail.EpisodeItem::class.java)?.setFollowState(false)
                    // 记录到父层 BlockManager
                    parentManager?.putData(currentItem.playId.toString(), noExistInShelf)
                    // 更新追剧按钮 UI
                    getData(CollectBlock::class.java)?.refreshCollectState()
                    PlayerItemViewModel.obtain(feedFragment)
                        .toggleCollect(false, currentItem.playId)
                    ColdReadIxdaTraMgr.deleteDramaById(currentItem.playId.toString())
                    track("click_window", windowName = "取消追剧", button = "确认")
                }
            })
            // Sent after the dialog is requested, so it follows the click_play_content event.
            track("pop_window", windowName = "取消追剧")
        } else {
            track("click_play_content", "追剧", "追剧")
            // 更新状态并记录到父层 BlockManager
            getData(IxdaTraDetail.EpisodeItem::class.java)?.setFollowState(true)
            parentManager?.putData(currentItem.playId.toString(), isExistInShelf)
            // 更新追剧按钮 UI
            getData(CollectBlock::class.java)?.playCollectAnimation()
            PlayerItemViewModel.obtain(feedFragment)
                .toggleCollect(true, currentItem.playId)
            PluginRely.showToast(R.string.play_collect_success)
            // Re-reads the item for conversion; with no attached item, null is passed to
            // insertDrama.
            ColdReadIxdaTraMgr.insertDrama(getData(IxdaTraDetail.EpisodeItem::class.java)?.toBookshelfItem())

        }
    }

    override fun dialogCancelCollectClick() {
    }

    override fun collectDialogDismissClick() {
    }

    // ============= 点赞 ==============

    override fun likeClick() {
        val currentItem = getData(IxdaTraDetail.EpisodeItem::class.java) ?: return
        // Reports the action about to happen: a liked item reports the cancel and sends false with
        // playId and order, and an unliked one sends true.
        if (currentItem.isLiked()) {
            track("click_play_content", "点赞", "取消点赞")
            PlayerItemViewModel.obtain(feedFragment)
                .toggleLike(false, currentItem.playId, currentItem.order)
        } else {
            track("click_play_content", "点赞", "点赞")
            PlayerItemViewModel.obtain(feedFragment)
                .toggleLike(true, currentItem.playId, currentItem.order)
        }
    }

    // ============= 其他特殊覆写 ============================

    override fun menuClick() {
        // 通知父层 BlockManager 菜单被点击
        getData("parent_block_manager", BlockManager::class.java)?.putData("on_click", "menu_click")
        // A menu click sends two events: the entry click, then the episode-picker window.
        track("click_play_content", "剧集入口")
        track("pop_window", windowName = "选集")
    }

    override fun itemDataInvalid() {
        // Reports a failed start with the reason that core fields are missing.
        feedFragment.tracker.onStartPlay(false, "核心字段缺失")
    }

    override fun trackPlayTime(data: JSONObject?) {
        data?.let { SensorsDataHelper.trackWithPageCheck("play_time", it) }
    }

    override fun seekClick() {
        track("click_play_content", "进度条")
    }

    override fun singleTap() {
        val data = getData(VideoView::class.java)?.player() ?: return
        // Reported only in a playback state; the status reads the playing flag at tap time.
        if (data.isInPlaybackState) {
            track("click_play_content", "暂停", if (data.isPlaying) "暂停" else "恢复播放")
        }
    }

    override fun immerseClick() {
        // Reported only while ImmerseBlock.isImmerse() is false.
        if (!ImmerseBlock.isImmerse()) {
            track("click_play_content", "清屏")
        }
    }

    override fun backClick() {
    }

    /**
     * - video_view_bind：绑定时同步追剧状态
     * - long_press_event：长按时禁用进度条拖动，结束后恢复
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // VideoView 绑定时同步追剧状态
        getObservable("video_view_bind", Boolean::class.javaPrimitiveType).subscribe { bind ->
            if (bind) {
                // Events with false, or binds with no attached episode, leave the follow flag
                // untouched.
                val episodeItem = getData(IxdaTraDetail.EpisodeItem::class.java) ?: return@subscribe
                parentManager = getData("parent_block_manager", BlockManager::class.java)
                // A missing or empty entry means this drama has not been resolved yet. The shelf
                // lookup then seeds "YES" or "NO", so later binds of the same drama reuse it.
                val followIds = parentManager?.getData(episodeItem.playId.toString(), "") as String?
                if (TextUtils.isEmpty(followIds)) {
                    val isFollowed = ColdReadIxdaTraMgr.isDramaExist(episodeItem.playId.toString())
                    parentManager?.putData(episodeItem.playId.toString(), if (isFollowed) isExistInShelf else noExistInShelf)
                }
                // Any value other than "YES", including when parentManager is null, sets the
                // status to false; the status is only written when playCollect is non-null.
                val isFollowed = parentManager?.getData(episodeItem.playId.toString(), "") as String? == isExistInShelf
                episodeItem.playCollect?.status = isFollowed
            }
        }
        getObservable("long_press_event", Boolean::class.javaPrimitiveType).subscribe { action ->
            if (action) {
                // Seek is disabled for the length of the long press and re-enabled on false; only
                // the start of the press is reported.
                getData(SeekBlock::class.java)?.seekBar?.setSeekEnabled(false)
                track("click_play_content", "长按屏幕快进")
            } else {
                getData(SeekBlock::class.java)?.seekBar?.setSeekEnabled(true)
            }
        }
    }
}
