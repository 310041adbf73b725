/*
 * Listens to the short-video scene's playback events and turns them into technical trace reports
 * for errors, starts, source switches, buffering time, first-frame cost and play duration. Times
 * come from SystemClock.uptimeMillis and sit in mutable fields that the static event handler and
 * the instance methods share. A source switch stamps sourceStartTime, and the first-frame event
 * later subtracts it. Start and stop events bracket playStartTime, and each session's length is
 * added into record. On lifecycle ON_PAUSE the running totals are merged into PlayerRecordCache,
 * and a stored record from an earlier day is reported first.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

import android.os.SystemClock
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.ixdatra.IxdaTraDetail.EpisodeItem

import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoCacheUpdate
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.iReader.tools.DATE

import java.lang.ref.WeakReference

import kotlin.math.abs

/**
 * Holds the scene through a WeakReference so tracing does not keep the view reachable.
 */
class PlayerTechTrace(
    shortVideoSceneView: ShortVideoSceneView,
    lifecycleOwner: LifecycleOwner
) : LifecycleEventObserver {
    var playStartTime = 0L // 播放开始时间，毫秒
    var prevIndex = 0 // 上一个视频索引
    var currentIndex = 0 // 当前视频索引
    var sourceStartTime = 0L // 视频源设置时间，毫秒
    var firstFrameTime = 0L // 首帧播放时间，毫秒
    var hasCache = false // 是否有缓存
    /**
     * Keyed by the buffering event's bufferId, with 0 used when the event carries none; entries
     * stay in the map after an end event reads them.
     */
    var bufferStartTimes = hashMapOf<Int, Long>() // 缓冲开始时间，毫秒
    var mediaId = ""
    /**
     * Running totals since the last save; saveRecord copies them into the cache and then resets
     * this object.
     */
    val record: PlayerRecordData = PlayerRecordData()

    var sceneRef: WeakReference<ShortVideoSceneView>? = null
    private var lifecycleOwner: LifecycleOwner? = null // 生命周期拥有者

    init {
        sceneRef = WeakReference(shortVideoSceneView)
        // The listener is registered only if a controller exists at construction; with a null
        // scene or controller, no playback events are traced.
        sceneRef?.get()?.pageView?.playbackController?.let {
            it.addPlaybackListener { event ->
                onPlayerEvent(this, event)
            }
        }
        lifecycleOwner.let {
            // In init the field is still null, so the passed owner always differs and this
            // instance is added as its observer.
            if (this.lifecycleOwner != it) {
                this.lifecycleOwner?.lifecycle?.removeObserver(this)
                this.lifecycleOwner = it
                this.lifecycleOwner?.lifecycle?.addObserver(this)
            }
        }
    }

    companion object {
        /**
         * Static, so the listener lambda passes its trace explicitly; each branch reads or writes
         * that trace's fields.
         */
        private fun onPlayerEvent(trace: PlayerTechTrace, event: Event) {
            when (event.code()) {
                // 播放出错
                2009 -> {
                    // An event with this code that is not a StateError reports -1 and an empty
                    // message.
                    val errorCode =  (event as? StateError)?.e?.code ?: -1
                    val errorMsg =  (event as? StateError)?.e?.message ?: ""
                    PlayerErrorTrace(code = errorCode, message = errorMsg).report()
                }
                // 结束本次播放计时
                2005 -> trace.reportPlayTime()
                // 当前视频的首帧统计重置
                2006, 2007 -> {
                    // Resets only while the controller's current source is still the traced
                    // mediaId.
                    if (trace.getMediaSource()?.mediaId == trace.mediaId) {
                        trace.reset()
                    }
                }
                // 开始本次播放计时
                2004 -> trace.markPlayStart()
                // 上报播放器启动
                2008 -> PlayerStartTrace().report()
                // 首帧渲染
                3004 -> {
                    trace.firstFrameTime = trace.getUptimeMillis()
                    Log.e(
                        "xiaoming", "首帧播放111${trace.getMediaSource()?.mediaId},reRend==${
                            MyStrategyManager.instance().renderSuccess.get(trace.getMediaSource()?.mediaId)
                        }"
                    )
                    // Cost is measured from the source-switch stamp; for example, sourceStartTime
                    // 10000 and a first frame at 10350 report 350 ms.
                    FirstFrameCostTrace(
                        type = trace.getFirstFrameType(),
                        cost = trace.firstFrameTime - trace.sourceStartTime,
                        cacheStatus = trace.getCacheStatus()
                    ).report()
                    Log.e(
                        "xiaoming",
                        "首帧播放${trace.getMediaSource()?.mediaId},time==" + (trace.firstFrameTime - trace.sourceStartTime)
                    )
                }
                // 切换到新的视频源
                10002 -> {
                    // Acts once per new mediaId, so repeated events for the same source neither
                    // recount starts nor restamp the start time.
                    if (trace.mediaId != trace.getMediaSource()?.mediaId) {
                        trace.prevIndex = trace.currentIndex
                        // Falls back to 0 when the page item is missing or not an EpisodeItem;
                        // getFirstFrameType treats a previous index of 0 as a click.
                        trace.currentIndex = trace.getCurrentItem2()?.order ?: 0
                        // reset clears mediaId and sourceStartTime, so it must run before the new
                        // id and start stamp are set.
                        trace.reset()
                        trace.mediaId = trace.getMediaSource()?.mediaId ?: ""
                        trace.sourceStartTime = trace.getUptimeMillis()
                        trace.record.startCount += 1
                        VideoSwitchTrace().report()
                    }
                    Log.e("xiaoming", "开始播放0" + trace.getMediaSource()?.mediaId)
                }
                // 缓冲开始
                3007 -> {
                    val bufferType = InfoBufferingStart.mapBufferingType((event as? InfoBufferingStart)?.bufferingType ?: -1)
                    // Each bufferId gets its own stamp, so overlapping buffering periods end
                    // against their own start.
                    trace.bufferStartTimes[(event as? InfoBufferingStart)?.bufferId ?: 0] = trace.getUptimeMillis()
                    BufferingStartTrace(bufferType = bufferType).report()
                }
                // 缓冲结束
                3008 -> {
                    val startTime = trace.bufferStartTimes[(event as? InfoBufferingEnd)?.bufferId ?: 0] ?: 0L
                    val duration = trace.getUptimeMillis() - startTime
                    // A missing start reads as 0 and is skipped, so an end event without a
                    // matching start reports nothing.
                    if (startTime != 0L) {
                        BufferingEndTrace(cost = duration).report()
                    }
                }
                // 缓存更新
                3016 -> {
                    // Any positive cached byte count means cached; an event of another type sets
                    // this to false.
                    trace.hasCache = ((event as? InfoCacheUpdate)?.cachedBytes ?: 0L) > 0L
                }

            }
        }



    }

    // 获取毫秒级启动时间
    private fun getUptimeMillis(): Long {
        return SystemClock.uptimeMillis()
    }

    /**
     * A stored day with starts but zero duration sends nothing.
     */
    private fun reportRecord(data: PlayerRecordData) {
        if (data.duration > 0) {
            PlayRecordTrace(
                startCount = data.startCount,
                duration = data.duration
            ).report()
        }
    }

    /**
     * Order matters: reportPlayTime first folds any open session into record.duration. A stored
     * record from another day is then reported and cleared, so save's merge starts from zero.
     * Finally today's totals are merged in and record is reset, so the next pause does not add
     * them twice.
     */
    private fun saveRecord() {
        reportPlayTime()
        val oldData = PlayerRecordCache.load()
        if (oldData != null && oldData.timestamp != DATE.getFixedDateYMD()) {
            reportRecord(oldData)
            PlayerRecordCache.clear()
        }

        // 保存新的记录
        PlayerRecordCache.save(
            PlayerRecordData(
                timestamp = DATE.getFixedDateYMD(),
                duration = record.duration, // 记录当前总时长
                startCount = record.startCount    // 记录当前总播放次数
            )
        )
        record.reset()
    }

    fun markPlayStart() {
        // A nonzero value means a session is already open, so a repeated start keeps the earlier
        // stamp.
        if (playStartTime != 0L) {
            // 未调用pause和complete，新一轮播放开始，不累加
            return
        } else {
            // 记录当前时间作为播放开始时间
            playStartTime = getUptimeMillis()
        }
    }

    fun getPlayerController(): PlaybackController? {
        return sceneRef?.get()?.pageView?.playbackController
    }

    /**
     * Combines hasCache from cache updates with the preload manager's per-mediaId render flag,
     * where a missing entry counts as false. Without cache the result is no_cache_no_preRender
     * whatever the render flag is.
     */
    fun getCacheStatus(): String {
        val reRend =
            MyStrategyManager.instance().renderSuccess.get(getMediaSource()?.mediaId) ?: false

        return if (hasCache && !reRend) {
            "cache_no_preRender"
        } else if (hasCache && reRend) {
            "cache_and_preRender"
        } else {
            "no_cache_no_preRender"
        }
    }

    fun getFirstFrameType(): String {
        // 如果是连续播放
        return if(prevIndex != 0 && abs(currentIndex - prevIndex) <= 1) {
            "slide_first_frame"
        } else "click_first_frame"
    }

    fun getCurrentItem2(): EpisodeItem? {
        // Any exception, such as a current page outside the adapter's items, yields null.
        return try {
            sceneRef?.get()?.pageView?.run {
                listAdapter.items[pagerView.currentItem] as? EpisodeItem
            }
        } catch (e: Exception) {
            null
        }
    }

    fun getMediaSource(): MediaSource? {
        return sceneRef?.get()?.pageView?.playbackController?.videoView()?.dataSource
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Only a pause persists the record; every other lifecycle event is ignored.
            Lifecycle.Event.ON_PAUSE -> {
                // ON_PAUSE时，保存记录
                saveRecord()
            }
            else -> {}
        }
    }

    fun reportPlayTime() {
        // Without an open session there is nothing to add, so a stop after an earlier stop does
        // not count twice.
        if (playStartTime == 0L) {
            return
        }
        // 记录播放结束时间
        val currentTime = getUptimeMillis()
        // 计算本次播放时长
        val duration = currentTime - playStartTime
        // 累加到记录中
        record.duration += duration
        // For example, a start at 1000 and a stop at 4500 adds 3500 ms to record and to both
        // traces.
        PlaySessionTrace(duration = duration).report()
        PlayDurationTrace(duration = duration).report()
        // Zero closes the session so markPlayStart can open the next one.
        playStartTime = 0

    }

    /**
     * Clears only per-source first-frame state; the indexes, buffer stamps, open session and
     * running record are kept.
     */
    fun reset() {
        hasCache = false
        mediaId = ""
        sourceStartTime = 0
        firstFrameTime = 0
    }
}
