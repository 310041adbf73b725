/*
 * Decides whether the reading page's bottom bar shows an entry for watching a rewarded video to
 * earn ad-free time, draws that entry and handles taps on it. enableShowNoDisturbInfo turns the
 * offline flag, VIP status, remaining ad-free time and the fetched task into a NoDisturbTip.
 * Drawing, click handling and bar visibility all branch on that tip. initTask fetches the task,
 * and until it arrives the state is Wait, so nothing is drawn. A tap starts login, triggers a
 * refetch or plays an ad, and a full play is reported to the server to grant minutes. The task,
 * the offline flag and the pending login book id live in atomics that only IO coroutines holding
 * the shared mutex write.
 */
package com.torbedor.iReader.JNI.reflect

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.webkit.WebView

import androidx.appcompat.content.res.AppCompatResources

import com.vellelor.iReaderFree.R
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.torbedor.iReader.JNI.reflect.model.ReadPageNoDisturb
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNIInformation
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea
import com.torbedor.iReader.account.AccountHelper
import com.torbedor.iReader.ad.video.VideoAdCallback
import com.torbedor.iReader.ad.video.VideoAdManager
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.appScope
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.ui.BookBrowserFragment
import com.torbedor.iReader.tools.JsonUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.net.NetException

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.ceil
import kotlin.math.floor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import app.privilege.TtsFreeDurationManager

object BottomBarCenterNoDisturbInfo {

    const val TAG = "BottomBarCenterInfo"

    const val oneMinuteMillis = 60 * 1000
    /**
     * Threshold compared with AdUtil.lastNoAdTime(): remaining time above it hides the entry as
     * ForbidWithTimer. For a task not yet done, a positive value at or below it shows the renewal
     * (Limit) text.
     */
    const val noDisturbDoneTipLimit = 5000

    /**
     * Arms a one-shot export report that initTaskSuccess runs when the next fetch succeeds. The
     * lambda clears itself, so each arming reports once, and a failed fetch leaves it armed.
     */
    fun trackExportDelay() {
        initTaskDoneTrack = {
            trackExport()
            initTaskDoneTrack = null
        }
        LOG.D(TAG, "设置了延迟上报动作 , 预计网络请求结束后执行上报")
    }

    /**
     * Task from the last successful fetch; null before any fetch or after it is cleared, which
     * makes enableShowNoDisturbInfo return Wait.
     */
    internal val task: AtomicReference<ReadPageNoDisturb.Task?> = AtomicReference()
    /**
     * True when the fetched config has paige_off_line == 1; the entry is then reported as Offline,
     * so it is neither drawn nor clickable.
     */
    internal val taskOffline: AtomicReference<Boolean> = AtomicReference(false)
    /**
     * Non-empty when the entry was tapped while logged out; the next fetch result uses it to
     * replay the tap and then empties it.
     */
    internal val unloginClickBookId: AtomicReference<String?> = AtomicReference("")

    /**
     * Plays the reward video for this entry. Only a close with play at 100 reports completion for
     * bookId and clears the task; show, error and click only log.
     */
    fun playAdAndReport(bookId: String?, adCount: Int = 1) {
        val callback = object : VideoAdCallback {
            override fun onADShow(bookId: String?) {
                LOG.W(
                    TAG, """
                    广告展示成功 : bookId = $bookId 
                    免广告时长任务详情 : ${task.get()?.getHumanJson()}
                """.trimIndent()
                )
            }

            override fun onADClose(bookId: String?, play: Int, haveAward: Boolean) {
                LOG.W(
                    TAG, """
                    广告关闭成功 : bookId = $bookId
                    当前广告进度：$play
                    免广告时长任务详情 : ${task.get()?.getHumanJson()}
                """.trimIndent()
                )
                // Only a full play counts: the book id goes to reportVideoSuccess, and the cleared
                // task puts the entry back into Wait.
                if (play == 100) {
                    reportVideoSuccess(bookId ?: "")
                    safeUpdateTask(null)
                    LOG.W(TAG, "清空 task")
                }
            }

            override fun onADError(bookId: String?, play: Int, errorDesc: String?) {
                LOG.W(TAG, "广告播放失败 : bookId = $bookId | 播放进度 = $play | 错误码 = $errorDesc | 免广告时长任务详情 : ${task.get()?.getHumanJson()}")
            }

            override fun onADClick(bookId: String?) {
                LOG.W(TAG, "广告点击事件触发 : bookId = $bookId | 免广告时长任务详情 : ${task.get()?.getHumanJson()}")
            }
        }
        LOG.W(TAG, "开始播放广告 $bookId")
        VideoAdManager.playVideoAd(
            "VIDEOFREE",
            "VIDEO_READER_PAGE_AD_FREE",
            bookId,
            callback
        )
    }

    private val model = Model()
    private val track = Track()
    private val timer = NoDisturbTimer()

    /**
     * Drawing calls this on every frame that either draws the entry or lands in ForbidWithTimer.
     */
    fun autoStartTimer() {
        timer.lockAutoStart()
    }

    fun timerStop() {
        timer.lockStop()
    }

    const val tagForNoAdViewTrack = "tag_for_no_ad_view_export_20250324_105010"

    /**
     * Draws the entry between minX and maxX. It returns False for Offline and both Forbid states,
     * and ForbidWithTimer also starts the timer. It returns Null for Wait or empty tip text, False
     * when the padded span is empty, and True once the text, arrow and click area are set.
     */
    fun drawDoNotDisturbBtn(
        info: JNIInformation,
        canvas: Canvas,
        area: JNIInformationbarArea,
        clear: Boolean,
        mStringInfoDrawable: JNIPaintInfobar.StringInfoDrawable,
        mTextPaint: Paint,
        minX: Float,
        maxX: Float,
        leftSpace: Int,
        rightSpace: Int
    ): Bool {
        val noDisturbTip = enableShowNoDisturbInfo()
        LOG.W(
            TAG, """
            thread = ${Thread.currentThread().name}
            drawDoNotDisturbBtn -> drawDoNotDisturbBtn(${noDisturbTip::class.java.name})
            area -> ${JsonUtil.gson().toJson(area)}
            """.trimIndent()
        )
        when (noDisturbTip) {
            is NoDisturbTip.Offline -> {
                return Bool.False()
            }

            is NoDisturbTip.ForbidWithoutTimer -> {
                return Bool.False()
            }

            is NoDisturbTip.ForbidWithTimer, -> {
                return Bool.False().also {
                    autoStartTimer()
                }
            }

            is NoDisturbTip.Wait -> {
                // 不展示
                return Bool.Null()
            }

            else -> {
                // Normal, Limit and Force get text here; any other tip maps to an empty string and
                // returns Null.
                val bottomTipStr = getBottomTipStr(noDisturbTip).takeIf { it.isNotEmpty() } ?: return Bool.Null()

                // 先绘制文本, 再绘制箭头

                val arrowWidth = SmartUtil.dp2px(8.26f)

                // Text span example: minX 0, maxX 300, spaces 10 and an arrow of 25px give 10 to
                // 265, so the text is centered at ceil(137.5) = 138.
                val rect = minX + leftSpace to maxX - (rightSpace + arrowWidth)

                if (rect.first >= rect.second) {
                    return Bool.False()
                }

                // Copies the bar paint at 10dip; the difference from the bar paint's size is
                // passed, negated, as drawInfo's vertical offset.
                val txtPaint = TextPaint(mTextPaint).apply {
                    textSize = Util.dipToPixel4(10f)
                }
                val textOffset = txtPaint.textSize - mTextPaint.textSize
                mStringInfoDrawable.drawInfo(
                    canvas, txtPaint,
                    ceil((rect.first + rect.second) / 2).toInt(),
                    -textOffset,
                    floor(rect.second - rect.first).toInt(),
                    area.mBarHeightB,
                    bottomTipStr,
                    Paint.Align.CENTER,
                    Paint.Align.LEFT,
                    false
                )

                // The arrow uses the text bounds that drawInfo just recorded, so it must follow
                // that call. It sits 3.75dp to the right of the text, is 4.48dp wide and spans the
                // text height.
                val margin = SmartUtil.dp2px(3.75f)
                val bounds = mStringInfoDrawable.lastDrawTxtBounds
                val arrowRect = run {
                    val left = bounds.right + margin
                    val right = left + SmartUtil.dp2px(4.48f)
                    left to right
                }
                drawDrawable(
                    canvas,
                    R.drawable.ic_more_w5_h10,
                    ceil(arrowRect.first).toInt(),
                    floor(arrowRect.second).toInt(),
                    floor(bounds.top).toInt(),
                    ceil(bounds.bottom).toInt()
                )

                // 记录按钮所在区域
                kotlin.run {
                    // The tap area covers the full minX..maxX width, from half a bar height above
                    // mBottom (clamped at 0) to a full bar height below it. For example, mBottom
                    // 40 and height 30 give 25 to 70.
                    val barHeight = area.mBarHeightB
                    val top = area.mBottom - (barHeight / 2f)
                    BookBrowserFragment.setNoDisturbBtnRect(
                        RectF(
                            minX,
                            if (top < 0f) 0f else top,
                            maxX,
                            (area.mBottom + barHeight).toFloat()
                        )
                    )
                }

                // 自动开启计时器
                autoStartTimer()

                return Bool.True()
            }

        }
    }

    /**
     * Limit gets the renewal label and Normal and Force get the watch-now label; every other tip
     * gets an empty string, which drawing treats as nothing to show.
     */
    fun getBottomTipStr(noDisturbTip: NoDisturbTip): String {
        return when {
            noDisturbTip is NoDisturbTip.Limit -> "免广告即将到期，看视频续时长"
            noDisturbTip is NoDisturbTip.Normal
                    || noDisturbTip is NoDisturbTip.Force -> "看视频免广告，立即观看"

            else -> ""
        }
    }

    /**
     * Draws a drawable resource scaled to fit the box with its aspect ratio kept, floored to whole
     * pixels and centered. An empty box, a missing drawable or a non-positive intrinsic size draws
     * nothing.
     */
    private fun drawDrawable(
        canvas: Canvas,
        drawableResId: Int,
        left: Int,
        right: Int,
        top: Int,
        bottom: Int
    ) {
        if (top >= bottom) {
            return
        }
        if (left >= right) {
            return
        }
        val width = right - left
        val height = bottom - top
        val context = APP.getAppContext()
        val drawable = AppCompatResources.getDrawable(context, drawableResId) ?: return

        var intrinsicWidth = drawable.intrinsicWidth.toFloat()
        var intrinsicHeight = drawable.intrinsicHeight.toFloat()
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return
        }
        // The smaller ratio fits both sides: a 5x10 drawable in a 6x20 box scales by min(1.2, 2) =
        // 1.2 to 6x12 and is centered with top = cy - 6.
        val scaleFactor = minOf(width / intrinsicWidth, height / intrinsicHeight)

        intrinsicWidth *= scaleFactor
        intrinsicHeight *= scaleFactor
        intrinsicWidth = floor(intrinsicWidth)
        intrinsicHeight = floor(intrinsicHeight)

        val cx = (left + right) / 2
        val cy = (top + bottom) / 2
        val left = cx - (intrinsicWidth / 2).toInt()
        val top = cy - (intrinsicHeight / 2).toInt()

        drawable.setBounds(
            left,
            top,
            intrinsicWidth.toInt() + left,
            intrinsicHeight.toInt() + top
        )

        drawable.draw(canvas)
    }

    /**
     * Runs when the reading page closes. It stops the timer and clears the task asynchronously, so
     * the state stays Wait until initTask stores a new task.
     */
    fun destroy() {
        timerStop()
        safeUpdateTask(null)
        LOG.I(TAG, "阅读页关闭 , 清空计时器 , 清空 task")
    }

    private fun trackClick() {
        track.readPageNoAdBtnClick()
    }

    fun trackExport() {
        track.readPageNoAdBtnExport()
    }

    /**
     * Reports an entry export on every resume, whatever the task state.
     */
    fun onResume() {
        trackExport()
    }

    /**
     * The write happens later on an IO coroutine under the mutex, so a get() right after this call
     * can still return the old value.
     */
    private fun setTaskOffline(offline: Boolean) {
        appScope.launch(Dispatchers.IO) {
            mutex.withLock {
                taskOffline.set(offline)
            }
        }
    }

    /**
     * Reacts only to page-show events. A normal page with no task yet arms the deferred export,
     * and an interstitial ad page (pageIndex -1) reports its own export at once.
     */
    fun onPageChange(eventTypeOrdinal: Int, chapterIndex: Int, catalogIndex: Int, pageIndex: Int, pageCount: Int) {
        if (eventTypeOrdinal != JNIEventCallback.EventType.EventTypeShow.value) {
            return
        }

        if (PluginRely.isDebuggable()) {
            val builder = StringBuilder()
            if (eventTypeOrdinal == JNIEventCallback.EventType.EventTypeShow.value) {
                builder.append("页面展示事件")
            } else if (eventTypeOrdinal == JNIEventCallback.EventType.EventTypeHide.value) {
                builder.append("页面隐藏事件")
            } else {
                builder.append("未知事件[$eventTypeOrdinal]")
            }
            builder.append("\n当前页章节(书籍的章节 0开始，书籍第一页是0章，第一章是7)[$chapterIndex]")
            builder.append("\n当前页章节（同目录一致）[$catalogIndex]")
            builder.append("\n当前页在当前章页数(-1 插页广告)[$pageIndex]")

            LOG.E(TAG, builder.toString())
        }

        // With a task already present, no deferred report is armed.
        if (pageIndex != -1) {
            if (task.get() == null) {
                trackExportDelay()
            }
        } else {
            // 插页广告页
            track.patchNoAdBtnExport()
        }
    }

    /**
     * A done task gives ForbidWithTimer while time remains and Force otherwise. An open task gives
     * ForbidWithTimer above the limit, Limit for any positive time and Normal otherwise. For
     * example, time 3000 with the task not done gives Limit.
     */
    private fun justTimeCheck(timeLen: Long, done: Boolean): NoDisturbTip {
        if (done) {
            if (timeLen > 0) {
                return NoDisturbTip.ForbidWithTimer()
            }
            return NoDisturbTip.Force()
        }
        return when {
            timeLen > noDisturbDoneTipLimit -> NoDisturbTip.ForbidWithTimer()
            timeLen > 0 -> NoDisturbTip.Limit()
            else -> NoDisturbTip.Normal()
        }
    }

    /**
     * Checks run in priority order: offline, VIP, time above the limit, missing task, a done task
     * with pending replacement text, then justTimeCheck. The first match wins, so a VIP with a
     * task still gets ForbidWithoutTimer.
     */
    fun enableShowNoDisturbInfo(): NoDisturbTip {
        // 如果任务下线
        if (taskOffline.get()) {
            return NoDisturbTip.Offline()
        }
        // 如果是 vip
        if (isVip()) {
            LOG.I(TAG, "因为是 VIP 所以禁止展示阅读页免广告入口")
            return NoDisturbTip.ForbidWithoutTimer()
        }
        // 获取时间
        val noAdTime = AdUtil.lastNoAdTime()
        // 获取任务
        val localTask = task.get()
        if (noAdTime > noDisturbDoneTipLimit) {
            return NoDisturbTip.ForbidWithTimer()
        }
        // 如果任务是空
        if (localTask == null) {
            return NoDisturbTip.Wait()
        }

        // A done task yields to any replacement text JNIPaintInfobar wants to draw, which hides
        // the entry without starting the timer.
        val done = localTask.done()
        if (done) {
            // 若有替换文字要绘制 , 直接隐藏
            val replaceIdeaTextToDraw = JNIPaintInfobar.getReplaceIdeaTextToDraw()
            if (replaceIdeaTextToDraw.isNullOrEmpty().not()) {
                return NoDisturbTip.ForbidWithoutTimer()
            }
        }
        return justTimeCheck(noAdTime, done)
    }

    /**
     * On fetch failure, only a NetException shows its message as a toast; other throwables and
     * null are ignored, and an armed export stays armed.
     */
    private val initTaskFailed = object : (Throwable?) -> Unit {
        override fun invoke(throwable: Throwable?) {
            if (throwable is NetException) {
                toast(throwable.msg)
            }
        }
    }

    /**
     * On fetch success, steps run in this order: fire the armed export (even for null data),
     * reload when limit_template_id is empty or -1, store the offline flag, then store the new
     * task. The task is stored with a callback that replays or drops a tap made before login.
     */
    private val initTaskSuccess = object : (ReadPageNoDisturb.Data?) -> Unit {

        private fun startTrack() {
            initTaskDoneTrack?.invoke()
        }

        override fun invoke(p1: ReadPageNoDisturb.Data?) {
            startTrack()

            val data = p1 ?: return

            val limitTemplateId = data.limit_template_id
            if (limitTemplateId.isEmpty() || "-1" == limitTemplateId) {
                mainThreadReloadPage()
            }
            val json = JsonUtil.gson().toJson(data)
            LOG.D(TAG, "data = $json")

            // Only the value 1 marks the task offline; any other value clears the flag.
            val offlineConfig = data.paige_off_line == 1

            LOG.D(TAG, """
                        $json
                        offlineConfig = $offlineConfig
                        是否是登录点击后的刷新 : ${unloginClickBookId.get().isNullOrEmpty().not()}
                    """.trimIndent())

            setTaskOffline(offlineConfig)
            val nextTask = data.task

            // A tap made while logged out is replayed only when the task is online. Both callbacks
            // empty unloginClickBookId after running.
            val clickedBeforeLogin = unloginClickBookId.get().isNullOrEmpty().not()
            // 是否需要更改登录后的信息
            val changeCallback = if (offlineConfig.not() && clickedBeforeLogin) {
                object : () -> Unit {
                    override fun invoke() {
                        val bookId = unloginClickBookId.get() ?: ""
                        // Without a new task, nothing is replayed and the stored book id is simply
                        // dropped.
                        if (nextTask != null) {
                            noDisturbInfoClick(bookId)
                            LOG.W(
                                TAG,
                                "接口拉取结果返回 -> 完成登录后的播放广告逻辑播放 , bookId -> $bookId"
                            )
                        } else {
                            LOG.W(
                                TAG, """
                                接口拉取结果返回 -> 完成登录后的逻辑 bookId -> $bookId
                                这里有两种情况 :                                 
                                1) offline -> false
                                2) 点击事件   -> true
                                接下来需要注意的点:
                                1. 清空临时的任务信息 unloginClickBookId
                            """.trimIndent()
                            )
                        }
                        setUnloginClickBookId("")
                    }
                }
            } else {
                object : () -> Unit {
                    override fun invoke() {
                        val bookId = unloginClickBookId.get() ?: ""
                        setUnloginClickBookId("")
                        LOG.D(
                            TAG, """接口拉取结果返回 -> 空的更改登录后的信息
                                    1. offline 为 true, 确保不在这里执行登录后逻辑
                                    2. 清空临时的任务信息 unloginClickBookId
                                        bookId -> $bookId
                                """.trimIndent()
                        )
                    }
                }
            }
            // The callback runs after the new task is set, so a replayed tap sees the fresh task
            // rather than the cleared one.
            safeUpdateTask(nextTask, changeCallback)
        }

    }

    /**
     * Replaces the task on an IO coroutine under the mutex, logs the change, then runs taskDone
     * while still holding the lock. The call returns before the write happens. Setters called from
     * taskDone launch their own coroutines, which wait for this lock instead of re-entering it.
     */
    private fun safeUpdateTask(task: ReadPageNoDisturb.Task?, taskDone: (() -> Unit)? = null) {
        appScope.launch(Dispatchers.IO) {
            mutex.withLock {
                val oldTask = this@BottomBarCenterNoDisturbInfo.task.get()
                LOG.W(
                    TAG, """                                   
                    ${if (oldTask != null) {
                        if (task == null) {
                            val oldTaskJson = oldTask.getHumanJson()
                            "task from $oldTaskJson\n to null"
                        } else if (oldTask.task_id != task.task_id) {
                            val oldTaskJson = oldTask.getHumanJson()
                            val newTaskJson = task.getHumanJson()
                            "task from $oldTaskJson\n to $newTaskJson"
                        } else {
                            val oldTaskJson = oldTask.getHumanJson()
                            "old task $oldTaskJson \n but new task wait for set"
                        }
                    } else {
                        "old task is null"
                    }}
                """.trimIndent()
                )
                this@BottomBarCenterNoDisturbInfo.task.set(task)
                taskDone?.invoke()
                // A missing callback is only logged as a trace.
                if (taskDone == null) {
                    LOG.t {
                        if (task == null) {
                            "[!!!]bottom bar center no disturb update some -> set empty" to "taskDone 未提供, 可能没有回调拉取结果"
                        } else {
                            "[!!!]bottom bar center no disturb update some -> set ${task.getHumanJson()}" to "taskDone 未提供, 可能没有回调拉取结果"
                        }
                    }
                }
            }

        }
    }

    /**
     * Starts a task fetch; results arrive through initTaskSuccess or initTaskFailed, and the
     * returned Job can be joined or cancelled.
     */
    fun initTask(): Job {
        return model.fetchTask(
            "",
            initTaskFailed,
            initTaskSuccess
        )
    }

    /**
     * Pending one-shot export set by trackExportDelay and read by the fetch success callback; it
     * is a plain var with no locking.
     */
    private var initTaskDoneTrack: (() -> Unit)? = null

    /**
     * Same deferred, mutex-guarded write as setTaskOffline.
     */
    private fun setUnloginClickBookId(bookId: String) {
        appScope.launch(Dispatchers.IO) {
            mutex.withLock {
                this@BottomBarCenterNoDisturbInfo.unloginClickBookId.set(bookId)
            }
        }
    }

    /**
     * Null or empty messages are dropped, so callbacks can pass server text through unchecked.
     */
    private fun toast(msg: CharSequence?) {
        if (msg.isNullOrEmpty()) {
            return
        }
        APP.showToast(msg)
    }

    /**
     * The reload runs on the main dispatcher; the launched Job is returned.
     */
    fun mainThreadReloadPage(): Job {
        return appScope.launch(Dispatchers.Main) {
            ReaderUtils.reload()
        }
    }

    /**
     * Orders the coroutine writes to task, taskOffline and unloginClickBookId; reads go straight
     * to the atomics without it.
     */
    val mutex = Mutex()

    /**
     * Grants ad-free minutes through AdUtil using a newly created AdProxy; zero or negative
     * minutes are ignored.
     */
    fun setNoAdTime(minute: Int) {
        if (minute <= 0) return
        val proxy = ProxyFactory.createProxy(AdProxy::class.java)
        LOG.W(TAG, "免广告时长获取成功 : minute = $minute")
        AdUtil.setNoAdTime(proxy, minute)
    }

    /**
     * Handles a bottom-bar tap. It needs a current book id, tracks a click only when the tap was
     * consumed, and returns whether it was.
     */
    fun noDisturbInfoClickProxy(): Boolean {
        val bookId = BookBrowserFragment.getCurrentBookId()
        if (TextUtils.isEmpty(bookId)) {
            return false
        }
        val noDisturbInfoClick = noDisturbInfoClick(bookId)
        if (noDisturbInfoClick) {
            LOG.E(TAG, "底部 bar 点击事件 -> bottom bar center play ad for no ad time")
            trackClick()
        }
        return noDisturbInfoClick
    }

    /**
     * Visibility is wider than drawing: Wait keeps the bar shown even though drawDoNotDisturbBtn
     * draws nothing for it.
     */
    fun enableShowBottomInfoBar(): Boolean {
        val noDisturbBtn = enableShowNoDisturbInfo()
        return when (noDisturbBtn) {
            is NoDisturbTip.Normal,
            is NoDisturbTip.Limit,
            is NoDisturbTip.Wait,
            is NoDisturbTip.Force,
                -> true

            else -> false
        }
    }

    /**
     * Returns false only for states in which the entry is hidden; otherwise the tap is consumed
     * and leads to login, a refetch or an ad play.
     */
    private fun noDisturbInfoClick(bookId: String): Boolean {
        val noDisturbInfo = enableShowNoDisturbInfo()
        when (noDisturbInfo) {
            is NoDisturbTip.Wait, is NoDisturbTip.Offline, is NoDisturbTip.ForbidWithoutTimer, is NoDisturbTip.ForbidWithTimer -> {
                LOG.W(TAG, "noDisturbInfoClick-1->${noDisturbInfo::class.java.name} ; return false")
                return false
            }

            is NoDisturbTip.Normal,
            is NoDisturbTip.Limit,
            is NoDisturbTip.Force,
                -> {
            }
        }
        // Logged-out users are sent to login and the tap counts as handled; it can be replayed
        // through unloginClickBookId when a fetch result arrives.
        if (clickOnUnLoginStatus(bookId)) {
            LOG.W(TAG, "未登录的点击事件 : noDisturbInfoClick-2->${noDisturbInfo::class.java.name} ; return true")
            return true
        }
        // A missing task or a non-positive watch_video_times is treated as bad data: the task is
        // refetched and the tap still counts as handled.
        val timeLen = task.get()?.watch_video_times ?: 0
        if (timeLen <= 0) {
            LOG.W(
                TAG, """
                noDisturbInfoClick-3->异常数据拦截 , 需要看广告次数异常 ${task.get()?.watch_video_times}
                ${noDisturbInfo::class.java.name} ; return true
            """.trimIndent()
            )
            initTask()
            return true

        }
        playAdAndReport(bookId, timeLen)
        return true
    }

    /**
     * Returns true whenever the user is logged out, even when there is no current activity to host
     * the login. After login, the callback stores bookId and clears the task so that the stored
     * tap can be replayed.
     */
    private fun clickOnUnLoginStatus(bookId: String): Boolean {
        if (PluginRely.isLoginSuccess().not()) {
            val activity = APP.getCurrActivity() ?: return true

            AccountHelper.loginWithCallback(activity) {
                LOG.I(TAG, "isVip -> ${isVip()}")
                setUnloginClickBookId(bookId)
                safeUpdateTask(null)
                LOG.W(
                    TAG, "清空 task , unloginClickBookId置为[${unloginClickBookId.get()}] | ${
                        Thread.currentThread().name
                    }"
                )
            }
            return true
        }
        return false
    }

    /**
     * Applies a granted reward in order: toast, store the minutes, then reload the page.
     * Non-positive minutes do nothing.
     */
    private fun getNoDisturbSuccess(minute: Int) {
        if (minute <= 0) return
        toast("您已成功解锁${minute}分钟无广告时长")
        setNoAdTime(minute)
        mainThreadReloadPage()
    }

    /**
     * Handles the server reply to a completed video. When done, get_min minutes are granted; when
     * not done or when data is null, reclaimMessage is shown. Done with get_min 0 only logs,
     * because getNoDisturbSuccess ignores it.
     */
    internal class ReportVideoSuccessCallback(
        private val reclaimMessage: String
    ) : (ReadPageNoDisturb.Data?) -> Unit {
        override fun invoke(p1: ReadPageNoDisturb.Data?) {
            val done = p1?.done ?: false
            if (done) {
                val getMin = p1?.get_min ?: 0
                getNoDisturbSuccess(getMin)
                LOG.W(TAG, "免广告时长获取成功 : minute = $getMin")
            } else {
                LOG.W(TAG, "免广告时长未获取成功 : $reclaimMessage")
                toast(reclaimMessage)
            }
        }
    }

    /**
     * Any failure of the report shows the same reclaimMessage toast, whatever the throwable.
     */
    internal class ReportVideoErrorCallback(
        private val reclaimMessage: String
    ) : (Throwable?) -> Unit {
        override fun invoke(p1: Throwable?) {
            LOG.W(TAG, "免广告时长未获取成功 : $reclaimMessage")
            toast(reclaimMessage)
        }
    }

    /**
     * Relays ad lifecycle events to the web view: adSucc on show, adClose on close and adFail on
     * error; clicks are only logged. The web view is held weakly, so a pending ad does not keep it
     * reachable.
     */
    internal class PlayAdAndCallbackCallback(
        private val wrWebView: WeakReference<WebView>,
        private val count: Int,
    ) : VideoAdCallback {

        override fun onADShow(bookId: String?) {
            LOG.W(TAG, "广告展示成功")
            AlertWebViewView.toAdClose(wrWebView, "adSucc")
        }

        override fun onADClose(bookId: String?, play: Int, haveAward: Boolean) {
            LOG.W(TAG, "广告关闭成功")
            AlertWebViewView.toAdClose(wrWebView, "adClose")
        }

        override fun onADError(bookId: String?, play: Int, errorDesc: String?) {
            LOG.W(TAG, "广告播放失败")
            AlertWebViewView.toAdClose(wrWebView, "adFail")
        }

        override fun onADClick(bookId: String?) {
            LOG.W(TAG, "广告点击事件触发")
        }

    }


    /**
     * Uses the same ad scene as playAdAndReport, but with no book id and no reward report; results
     * go only to the web view.
     */
    fun playAdAndCallback(wrWebView: WeakReference<WebView>, count: Int) {
        VideoAdManager.playVideoAd(
            "VIDEOFREE",
            "VIDEO_READER_PAGE_AD_FREE",
            null,
            PlayAdAndCallbackCallback(wrWebView, count)
        )
    }

    /**
     * Any VIP or privileged user, as reported by TtsFreeDurationManager, hides the entry.
     */
    private fun isVip(): Boolean {
        return TtsFreeDurationManager.getInstance().isVipOrPrivileged(true)
    }

    /**
     * Reports a fully played video for adId, which playAdAndReport fills with the book id. An
     * empty id fails locally with a toast, and no request is made.
     */
    private fun reportVideoSuccess(adId: String?) {
        if (adId.isNullOrEmpty()) {
            toast("获取广告标识失败，免广告时长领取失败")
            return
        }
        val message = "网络错误, 领奖失败"
        model.reportOneAdPlayDone(
            adId,
            ReportVideoSuccessCallback(message),
            ReportVideoErrorCallback(message)
        )
    }

}
