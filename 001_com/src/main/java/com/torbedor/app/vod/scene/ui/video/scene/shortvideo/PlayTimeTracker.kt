/*
 * Measures how long one short-video episode plays, not counting time spent loading or seeking, and
 * stores the result as JSON on the episode's block. A singleton keeps one global play state.
 * onEpisodeStart records the episode and its start time, onPauseStart and onPauseEnd add up
 * stalled time, and trackPlayEnd computes the stay time, writes it, remembers the ended episode
 * and resets. Pause and end events are ignored unless the block's episode matches the one being
 * tracked.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import app.ixdatra.IxdaTraDetail
import com.torbedor.app.view.block.Block
import org.json.JSONObject
import java.util.UUID

object PlayTimeTracker {
    const val PAUSE_TYPE_LOADING_KEY = "PAUSE_TYPE_LOADING"
    const val PAUSE_TYPE_SEEKING_KEY= "PAUSE_TYPE_SEEKING"

    // 全局唯一的播放状态
    private var startTime: Long = -1
    private var seriesId = -1
    private var seriesName: String? = ""
    private var episodeId = -1
    private var pauseStartTime: Long = -1
    private var pauseDuration: Long = 0
    private var isLoadingPaused: Boolean = false
    private var isSeekingPaused: Boolean = false

    // 上次结束播放的剧和集，用于判断是否换剧或换集
    private var savedSeriesId: Int? = null
    private var savedEpisodeId: Int? = null
    /**
     * Shared across consecutive plays. onEpisodeStart keeps it only when the new episode matches
     * the one last ended by trackPlayEnd, so replaying the same episode reuses the id. release
     * clears the saved ids, so the next start gets a fresh UUID.
     */
    private var playtimesId: String? = null
    private fun now(): Long = System.currentTimeMillis()
    private fun getEpisodeData(block: Block): IxdaTraDetail.EpisodeItem?  {
        val data = findEpisodeData(block)?: return null
        // Series id, name and episode id must all match the tracked episode; events from any other
        // block get null here and are dropped by the callers.
        return if(seriesId == data.playId && seriesName == data.playName && episodeId == data.id) data else null
    }

    private fun findEpisodeData(block: Block): IxdaTraDetail.EpisodeItem? =
        block.getData(IxdaTraDetail.EpisodeItem::class.java)

    private fun reset() {
        startTime = -1
        seriesId = -1
        seriesName = ""
        episodeId = -1
        pauseStartTime = -1
        pauseDuration = 0
        isLoadingPaused = false
        isSeekingPaused = false
    }

    private fun reportPlayTime(block: Block, stayTime: Long, endTime: Long, isComplete: Boolean) {
        block.putData("track_play_time", JSONObject().apply {
            put("duanju_name", seriesName)
            put("duanju_id", seriesId.toString())
            put("juji_id", episodeId.toString())
            put("stay_time", stayTime)
            put("start_time", startTime.toString())
            put("end_time", endTime.toString())
            put("is_complete", isComplete)
            put("playtimes_id", playtimesId ?: "")
        })
    }

    private fun saveCurrentIds() {
        savedSeriesId = seriesId
        savedEpisodeId = episodeId
    }

    fun release() {
        savedSeriesId = null
        savedEpisodeId = null
        reset()
    }

    fun trackPlayEnd(block: Block, isComplete: Boolean) {
        getEpisodeData(block)?: return
        if (startTime == -1.toLong()) return
        val endTime = now()
        // A pause still open at the end is subtracted too. Example: start at 0, loading pause at
        // 2000, seeking pause at 3000, loading ends at 4000 (seeking still holds it), seeking ends
        // at 5000 and adds 3000. Ending at 10000 reports 10000 - 0 - 3000 - 0 = 7000 ms.
        val openPause = if (pauseStartTime == -1L) 0L else endTime - pauseStartTime
        reportPlayTime(block, endTime - startTime - pauseDuration - openPause, endTime, isComplete)
        saveCurrentIds()
        reset()
    }

    fun onPauseStart(type: String, block: Block) {
        getEpisodeData(block)?: return
        if(type == PAUSE_TYPE_LOADING_KEY) {
            isLoadingPaused = true
        } else if(type == PAUSE_TYPE_SEEKING_KEY) {
            isSeekingPaused = true
        }
        // Overlapping loading and seeking pauses share one start time, set by whichever begins
        // first.
        if(pauseStartTime == -1L) {
            pauseStartTime = now()
        }
    }

    fun onPauseEnd(type: String, block: Block) {
        getEpisodeData(block)?: return
        if(type == PAUSE_TYPE_LOADING_KEY) {
            isLoadingPaused = false
        } else if(type == PAUSE_TYPE_SEEKING_KEY) {
            isSeekingPaused = false
        }
        if(pauseStartTime == -1L) {
            return
        }
        // Stalled time is added only once both kinds of pause have ended, so an overlap is counted
        // once.
        if(!isLoadingPaused && !isSeekingPaused) {
            pauseDuration += now() - pauseStartTime
            pauseStartTime = -1L
        }
    }

    fun onEpisodeStart(block: Block) {
        val data = findEpisodeData(block)?: return
        // A previous play that was never ended is dropped here without a report.
        reset()
        seriesId = data.playId
        seriesName = data.playName
        episodeId = data.id
        startTime = now()
        if(playtimesId == null || savedSeriesId == null || savedEpisodeId == null) {
            playtimesId = UUID.randomUUID().toString()
        } else if(savedSeriesId != seriesId || savedEpisodeId != episodeId) {
            playtimesId = UUID.randomUUID().toString()
        }
    }
}
