/*
 * Tracks how far opening a drama has got through the exit, start and first-frame stages, each with
 * a failure and a success state, and sends launch-result events. The caller sets the public fields
 * first. Each stage callback moves the shared state forward. It reports only for the "toufang"
 * source when dramaId equals targetDramaId. onUserExit reads the state to fail the next unfinished
 * stage.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail

import android.text.TextUtils
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.plugin.PluginRely

class IxdaTraTracker(private val callback: IxdaTraCallback?) {

    /**
     * The stages are ordered by number, where x1 is a failure and x2 a success of the same stage;
     * advanceState and onUserExit both depend on this order.
     */
    companion object TrackerCompanion {
        const val STATE_IDLE = 0
        const val STATE_EXIT = 11
        const val STATE_EXIT_SUCCESS = 12
        const val STATE_START = 21
        const val STATE_START_SUCCESS = 22
        const val STATE_FIRST_FRAME = 31
        const val STATE_FIRST_FRAME_SUCCESS = 32
    }

    private var currentState = STATE_IDLE

    var targetDramaId = 0
    var playPosition = 0
    var dramaId = 0
    var dramaName = ""
    var source = ""
    var episodeId = 0

    /**
     * The state can move forward or stay the same, while a lower state is ignored and returns
     * false. Callers ignore the result, so onStartPlay after state 32 still reports.
     */
    private fun advanceState(state: Int): Boolean {
        if (currentState > state) return false
        currentState = state
        return true
    }

    fun onExit(success: Boolean, msg: String) {
        if (success) {
            advanceState(STATE_EXIT_SUCCESS)
        } else {
            advanceState(STATE_EXIT)
        }
        // Only the toufang source for the target drama is reported, but the state advances in
        // every case.
        if (!TextUtils.equals(source, "toufang") || dramaId != targetDramaId) {
            return
        }
        reportTask("task_toufang_openplay", success, msg)
    }

    fun onFirstFrame(success: Boolean, msg: String) {
        if (success) {
            advanceState(STATE_FIRST_FRAME_SUCCESS)
        } else {
            advanceState(STATE_FIRST_FRAME)
        }
        if (!TextUtils.equals(source, "toufang")) {
            return
        }
        if (dramaId != targetDramaId) {
            return
        }
        if (success) {
            val dramaIdText = dramaId.toString()
            PluginRely.readReport(dramaIdText, "duanju")
        }
        reportTask("task_toufang_firstframeplay", success, msg)
        reportTask("task_toufang_getplay", success, msg)
    }

    fun onStartPlay(success: Boolean, msg: String) {
        if (success) {
            advanceState(STATE_START_SUCCESS)
        } else {
            advanceState(STATE_START)
        }
        if (!TextUtils.equals(source, "toufang") || dramaId != targetDramaId) {
            return
        }
        reportTask("task_toufang_startplay", success, msg)
    }

    fun onUserExit() {
        when {
            // Fails the first stage not yet reached: from 12 the first check is false and 12 < 21,
            // so start fails and the state becomes 21. From 31 onward nothing is sent.
            currentState < STATE_EXIT -> onExit(false, "开剧过程中，用户点击返回退出")
            currentState < STATE_START -> onStartPlay(false, "开剧过程中，用户点击返回退出")
            currentState < STATE_FIRST_FRAME -> onFirstFrame(false, "开剧过程中，用户点击返回退出")
        }
    }

    private fun reportTask(taskName: String, success: Boolean, msg: String) {
        val params = hashMapOf(
            "duanju_id" to dramaId.toString(),
            "duanju_name" to dramaName,
            "juji_id" to episodeId.toString()
        )
        SensorsDataHelper.trackLaunchResult(
            taskName,
            0,
            if (success) "success" else "fail",
            msg,
            "",
            params
        )
    }
}
