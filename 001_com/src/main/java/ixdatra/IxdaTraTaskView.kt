/*
 * Runs a floating reading-task progress view for a short-play episode, tied to the "ixdatra_task"
 * config and gold type 4000. init positions the view, wires its clicks and registers with
 * ColdReadIxdaTraMgr, and release unregisters it. Episode details come in through setSensorsInfo
 * and are sent with the expose and click tracking events. When that manager reports the feature
 * off, the start, progress and state callbacks hide the view. A click opens the welfare page at
 * task type 4000.
 */
package ixdatra

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.bookshelf.coldread.FileItemClickListener
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.plugin.dync.PageRouter
import com.torbedor.iReader.task.TaskMgr
import com.torbedor.iReader.task.gold.task.GoldHelper
import com.torbedor.iReader.task.listen.ListenTaskProgressManager
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

class IxdaTraTaskView(context: Context) : ListenTaskProgressManager(context, "", 2),
    FileItemClickListener {
    var playId: String? = null
    var playName: String? = null
    var jujiId: String? = null
    override fun exposeEvent() {
        // runCatching keeps a JSON or tracking failure from reaching the caller.
        runCatching {
            val json = JSONObject().apply {
                put("position", "guajian")
                put("duanju_name", playName)
                put("duanju_id", playId)
                put("juji_id", jujiId)
            }
            SensorsDataHelper.trackWithPageCheck("get_play_content", json)
        }

    }

    /**
     * A null bundle keeps the current values, while a missing key sets that field to null.
     */
    override fun setSensorsInfo(bundle: Bundle?) {
        bundle?.let {
            playId = it.getString("short_play_id")
            playName = it.getString("short_play_name")
            jujiId = it.getString("short_play_juji_id")
        }

    }

    override fun startReadTask() {
        if (!ColdReadIxdaTraMgr.isIxdaTraEnabled()) {
            getTaskProgressView()?.visibility = View.GONE
            return
        }
        super.startReadTask()
    }

    override fun toShowProgressLayout() {
        getTaskProgressView()?.let {
            // Shows the view and tracks exposure only when it changes to visible, so repeat calls
            // send nothing, and only once a play id is known.
            if (it.visibility != View.VISIBLE && !playId.isNullOrEmpty()) {
                it.visibility = View.VISIBLE
                exposeEvent()
            }

        }
    }

    private fun onTaskClick(v: View?) {
        if (PluginRely.inQuickClick()) {
            return
        }
        runCatching {
            val json = JSONObject().apply {
                put("position", "guajian")
                put("duanju_name", playName)
                put("duanju_id", playId)
                put("juji_id", jujiId)
            }
            SensorsDataHelper.trackWithPageCheck("click_play_content", json)
            // Because tracking and the jump share one runCatching block, a tracking exception also
            // skips the page jump.
            jumpGoldH5(APP.getCurrActivity(), false)
        }

    }

    override fun getRequestGoldType(): Int {
        return 4000
    }

    override fun jumpGoldH5(activity: Activity?, isOnlyJump: Boolean) {
        // These three calls run before the network check, so they happen even when no page opens.
        GoldHelper.getInstance().pushTask(null);
        GoldHelper.getInstance().pullCfgAndSave();
        TaskMgr.getInstance().uploadTasks();

        // A net type of -1 is treated as offline, so a toast is shown and the method returns
        // without navigating.
        if (PluginRely.getNetType() === -1) {
            PluginRely.showToast(APP.getResources().getString(R.string.net_error_tips_new));
            return;
        }

        val mBundle = Bundle();
        mBundle.putBoolean("newActivity", true);
        val finalUrl =  URL.URL_WELFARE_DEFAULT + "&scrollToViewTaskType=4000"
        mBundle.putString("event_parameter_page", "福利")
        PageRouter.startPageInternal(true, activity, finalUrl, mBundle, 12296, true);
    }

    /**
     * This only hides the view, and turning the feature back on does not show it from here.
     */
    override fun onIxdaTraStateChanged() {
        if (!ColdReadIxdaTraMgr.isIxdaTraEnabled()) {
            getTaskProgressView()?.visibility = View.GONE
            return
        }
    }

    override fun onProgressChange(isStartAnim: Boolean) {
        if (!ColdReadIxdaTraMgr.isIxdaTraEnabled()) {
            getTaskProgressView()?.visibility = View.GONE
            return
        }
        super.onProgressChange(isStartAnim)

    }

    override fun init(context: Context?, type: Int) {
        super.init(context, type)
        mFloatView.setPosition(
            Util.dipToPixel2(122),
            Util.dipToPixel2(172),
            Util.dipToPixel2(122),
            Util.dipToPixel2(356)
        )
        getTaskProgressView().setOnClickListener {
            onTaskClick(it)
        }
        ColdReadIxdaTraMgr.addListener(this)
    }

    override fun release() {
        super.release()
        ColdReadIxdaTraMgr.removeListener(this)
    }

    // 将指定任务的集合设置给对象mReadGoldTask
    override fun getTaskByOpenBookConfig() {
        // Nothing starts when no config is found for this key.
        mReadGoldTask = PluginRely.getTaskByOpenBookConfig("ixdatra_task")
        if (mReadGoldTask != null) {
            startReadTask()
        }
    }

    // 已读的时长
    override fun getTodayListenTime(): Long {
        // Falls back to 0 when the duration record or its total is null.
        return mReadDuration?.todayPlayDurationTotal?:0
    }
}
