package com.torbedor.iReader.read.util

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.signin.SignInfo
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.AppDebugSettings
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment
import com.torbedor.iReader.bookshelf.ui2.adapter.TaskStatusAdapter
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment
import com.torbedor.iReader.read.task.ConfigItem
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.sign.SignManager
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.MainTabFragment
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.HorizontalRecyclerView
import com.torbedor.iReader.voice.util.TimeUtils
import com.torbedor.utils.LOG
import org.json.JSONObject

/**
 * Drives the reading-task status strip inside a host fragment. bindView wires the child views and
 * the step adapter, initTaskTop fills the top prompt, initRvData fills the horizontal step list,
 * and ON_RESUME refreshes both. All task data comes from ReadTaskManager's "reading_task" entry,
 * checked against SignManager's server read time. The strip is hidden whenever the task-status
 * test is off or the last step is claimed.
 */
open class TaskStatusLayoutManager(
    private var fragment: Fragment?, mReadTaskStatus: LinearLayout?
) :
    LifecycleEventObserver {
    private var taskStatusLayout: LinearLayout? = null
    private var adapter: TaskStatusAdapter? = null

    init {
        // The layout is tagged with its manager so code holding only the view can reach this
        // instance. bindView sets the tag again, because setTaskStatusLayout may have swapped the
        // layout.
        taskStatusLayout = mReadTaskStatus
        taskStatusLayout?.tag = this
    }


    /**
     * These child views stay null until bindView looks them up. Every use goes through a safe
     * call, so calling initTaskTop or refreshView before bindView only skips the view updates.
     */
    private var awardStatusLayout: LinearLayout? = null
    private var awardNodeLayout: LinearLayout? = null
    private var taskStatusView: TextView? = null
    private var goAwardView: TextView? = null

    private var taskRecyclerView: HorizontalRecyclerView? = null

    /**
     * 奖励状态
     */
    companion object TaskAwardStatus {
        const val REQUEST_CODE = 1006

        /**
         * A task counts as fully claimed only when its last config has status 1. A missing task or
         * a null config list returns false, so the strip stays eligible for display.
         */
        fun isAllClaimed(): Boolean {
            val readGoldTask = ReadTaskManager.getInstance().getTaskByKey("reading_task")
            return readGoldTask != null && readGoldTask.configs != null && readGoldTask.configs.lastOrNull()?.status == 1
        }

        /**
         * Status 2 on the last config marks it claimable. updateSignStatus uses this to decide
         * whether a zero unclaimed balance means the final reward was just taken.
         */
        fun isLastClaimable(): Boolean {
            val readGoldTask = ReadTaskManager.getInstance().getTaskByKey("reading_task")
            return readGoldTask != null && readGoldTask.configs != null && readGoldTask.configs.lastOrNull()?.status == 2
        }

        /** The continue-reading task experiment's group bt2: the task steps scroll in a row. */
        private fun isContinueReadBt2(): Boolean =
            "bt2" == ABTestUtil.getAbResult(ABTestUtil.CONTINUE_READ_TASK)
    }


    private val logTag = "TaskStatusLayoutManager"

    private fun addLifecycleObserver() {
        if (fragment is BaseFragment<*>)
            (fragment as BaseFragment<*>).lifecycle.addObserver(this)
    }

    /**
     * Returns without creating an adapter when no fragment is set, which also makes initRvData
     * exit early. The click lambda acts only on the go-award entry (coin -1) built by
     * getDisplayConfigs, so taps on real steps do nothing here.
     */
    private fun initAdapter(rvTask: RecyclerView?) {
        fragment ?: return
        adapter = TaskStatusAdapter() { itemView, position, config ->
            // 点击事件处理
            if (config.coin == -1) {
                reportClickAward(config)
                refreshMainTab()
            }

        }
        rvTask?.layoutManager = LinearLayoutManager(rvTask.context, LinearLayoutManager.HORIZONTAL, false)
        rvTask?.adapter = adapter
    }


    /**
     * Only the bt2 group shows the step list; other groups hide the node row. The list is also
     * skipped when the host is a BookShelfFragment. Step exposure events go out only when isFirst
     * is true, so resume refreshes do not resend them.
     */
    private fun initRvData(isFirst: Boolean? = false) {
        if (!isContinueReadBt2()) {
            setAwardNodeVisible(false)
            return
        }

        // 在历史tab显示
        if (fragment is BookShelfFragment) {
            return
        }

        adapter ?: return
        val readGoldTask = ReadTaskManager.getInstance().getTaskByKey("reading_task") ?: return
        if (readGoldTask.configs == null) {
            return
        }
        // adapter 更新
        if (getDisplayConfigs().isEmpty()) {
            // 任务status 不显示
            setAwardNodeVisible(false)
            return
        } else {
            setAwardNodeVisible(true)
        }

        if (fragment?.context != null) {
            getTaskStatusLayout()?.background =
                PluginRely.getDrawable(R.drawable.bg_read_task_list)
        }

        // getDisplayConfigs recomputes from the current read time on each call, so these calls
        // give the same list unless the read time changes between them.
        adapter?.setData(getDisplayConfigs())
        for (item in getDisplayConfigs()) {
            // 上报 item 可见
            if (isFirst == true) {
                reportGetAward(item)
            }
        }
    }

    /**
     * The go-award entry (coin -1) is not reported as an exposure. Real steps report their
     * formatted time threshold and their coin amount.
     */
    private fun reportGetAward(item: ConfigItem?) {
        if (item == null) return
        if (item.coin == -1) return

        val desc = TimeUtils.getTimeString(item.time)
        postEvent("get_bookmall_content", desc, "激励任务", item.coin.toString())
    }

    /**
     * A non-null item comes from the adapter's click on the go-award entry and uses a fixed label.
     * Null comes from the bt2 top go-award click and uses that view's current text.
     */
    private fun reportClickAward(item: ConfigItem?) {
        if (item != null) {
            postEvent("click_bookmall_content", "更多", "激励任务")
        } else {
            val desc = goAwardView?.text?.toString() ?: ""
            postEvent("click_bookmall_content", desc, "激励任务")
        }

    }

    private fun reportGetTag() {
        val desc = taskStatusView?.text?.toString() ?: ""
        postEvent("get_bookmall_content", desc, "激励标语")
    }

    private fun reportClickTag() {
        val desc = goAwardView?.text?.toString() ?: ""
        postEvent("click_bookmall_content", desc, "激励标语")
    }

    /**
     * Builds a window of at most four steps around the user's progress, plus an optional go-award
     * entry. A step whose time the server read time has reached counts as completed. If its status
     * is 0, it is changed to 2 on the shared ConfigItem, so this call also updates task state.
     * Lists of four or fewer steps are returned whole.
     */
    fun getDisplayConfigs(): ArrayList<ConfigItem> {
        val readTime = SignManager.getInstance().readTimeFromServer

        val displayConfigs = ArrayList<ConfigItem>()
        val task = ReadTaskManager.getInstance().getTaskByKey("reading_task")
        val allConfigs = task?.configs ?: return displayConfigs
        var lastPendingIndex = allConfigs.size - 1
        var unlockedCount = 0
        var completedCount = 0
        var completedIndex = 0
        // After the loop, completedIndex holds the highest reached index. lastPendingIndex holds
        // the highest unreached index, or the last index if every step is reached.
        allConfigs.forEachIndexed { index, item ->
            if (readTime >= (item?.time ?: 0)) {
                if (item?.status == 0) {
                    item.status = 2
                }
                completedCount++
                completedIndex = index
            } else {
                unlockedCount++
                lastPendingIndex = index
            }

        }

        // Example with six steps at times 5, 10, 20, 30, 60, 90 and read time 25. Indices 0-2 are
        // reached (completedCount 3, completedIndex 2) and 3-5 are not (unlockedCount 3), so
        // subList(1, 5) shows steps 1-4 and the go-award entry follows. With read time 65, only
        // step 5 is unreached (lastPendingIndex 5), giving subList(2, 6) with no go-award entry.
        if (allConfigs.size > 4) {
            when (unlockedCount) {
                in 0..2 -> {
                    displayConfigs.addAll(allConfigs.subList(lastPendingIndex - 3, lastPendingIndex + 1))
                }

                else -> {
                    // With zero or one step reached, the first four steps show. Otherwise the
                    // window starts one step before the highest reached step.
                    if (completedCount == 0 || completedCount == 1) {
                        displayConfigs.addAll(allConfigs.take(4))
                    } else {
                        displayConfigs.addAll(
                            allConfigs.subList(
                                completedIndex - 1, completedIndex + 3
                            )
                        )
                    }

                }
            }


            // add go award item
            val goAwardItem = ConfigItem().apply {
                coin = -1
                time = -1
                status = -1
            }
            if (unlockedCount > 2) {
                displayConfigs.add(goAwardItem)
            }

        } else {
            displayConfigs.addAll(allConfigs)
        }

        return displayConfigs
    }

    /**
     * Must run before the other refresh methods. It looks up the child views and creates the
     * adapter, and initRvData returns early while the adapter is null. The lookups happen before
     * the all-claimed check, so they are done even when the strip is then hidden.
     */
    fun bindView() {
        ABTestUtil.getAbResult(if (AppDebugSettings.environment == 3) "f_5CDB926295D64B899B3AF8914DED9F1E" else "f_6628E125FE4C41509BEE3286A5C8D482")
        if (!ABTestUtil.isTaskStatusEnabled()) {
            taskStatusLayout?.visibility = View.GONE
            return
        }
        taskStatusLayout ?: return

        taskStatusLayout?.tag = this
        awardStatusLayout = taskStatusLayout?.findViewById(R.id.Id_read_task_award_status)
        taskStatusView = taskStatusLayout?.findViewById(R.id.Id_task_status)
        goAwardView = taskStatusLayout?.findViewById(R.id.Id_go_award)
        awardNodeLayout = taskStatusLayout?.findViewById(R.id.Id_read_task_award_node)
        taskRecyclerView = taskStatusLayout?.findViewById(R.id.rv_task)
        initAdapter(taskRecyclerView)

        if (isAllClaimed()) {
            // 全部领取完毕，不显示
            taskStatusLayout?.visibility = View.GONE
            return
        }
        taskStatusLayout?.visibility = View.VISIBLE

        // Order here is top prompt, then layout margins, then the list. Passing true lets both the
        // prompt and the list report exposure events.
        initTaskTop(true)

        // 适配布局
        adjustLayout()
        // 初始化列表

        initRvData(true)

    }


    /**
     * Fills the top prompt from computeTopStatus. A non-empty status shows the award row, and a
     * coin sum other than "0" also shows the go-award text. An empty status hides the row and
     * writes the formatted read time into the status view instead.
     */
    fun initTaskTop(isFirst: Boolean? = false) {
        if (!ABTestUtil.isTaskStatusEnabled()) {
            awardStatusLayout?.visibility = View.GONE
            return
        }

        if (isAllClaimed()) {
            // 全部领取完毕，不显示
            taskStatusLayout?.visibility = View.GONE
            return
        }
        taskStatusLayout?.visibility = View.VISIBLE

        if (fragment is BookShelfFragment) {
            val appContext = APP.getAppContext()
            taskStatusLayout?.setBackgroundColor(ContextCompat.getColor(appContext, R.color.color_fef9f0))
        }

        // The task is only checked for presence. When it is missing, nothing below runs, including
        // the click-listener setup.
        val readGoldTask =
            ReadTaskManager.getInstance().getTaskByKey("reading_task") ?: return

        val readTime = SignManager.getInstance().readTimeFromServer

        val (status, readTimeReceived) = computeTopStatus()

        val isShow = status.isNotEmpty()

        // 赋值
        if (isShow) {
            taskStatusView?.text = status
            if (readTimeReceived != "0") {
                goAwardView?.text = "$readTimeReceived" + "待领取"
                goAwardView?.visibility = View.VISIBLE
            } else {
                goAwardView?.visibility = View.GONE
            }
            val layoutParams = taskStatusView?.layoutParams as? LinearLayout.LayoutParams

            // In bt1, the status text sits alone, centred with a coin icon, in two cases: it is
            // the first-step prompt (the text with the "read any book" prefix), or the go-award
            // text is hidden. Weight 0 makes it wrap its content. Otherwise weight 1 makes it fill
            // the space beside the go-award view.
            if (ABTestUtil.isContinueReadBt1()) {
                val weight: Float
                if (status.startsWith("读任意书") || (goAwardView != null && goAwardView?.visibility != View.VISIBLE)) {
                    weight = 0f
                    layoutParams?.weight = weight
                    taskStatusView?.layoutParams = layoutParams
                    // 只显示status，居中，添加图标
                    val coinDrawable: Drawable? = PluginRely.getDrawable(R.drawable.ic_read_task_status_coin)
                    taskStatusView?.setCompoundDrawablesWithIntrinsicBounds(coinDrawable, null, null, null)
                } else {
                    layoutParams?.weight = 1f
                    taskStatusView?.layoutParams = layoutParams
                    // 清除drawable
                    taskStatusView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                }
            } else if (isContinueReadBt2()) {
                layoutParams?.weight = 1f
                taskStatusView?.layoutParams = layoutParams
                // 清除drawable
                taskStatusView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            awardStatusLayout?.visibility = View.VISIBLE
            // 上报
            if (isFirst == true && ABTestUtil.isContinueReadBt1()) {
                reportGetTag()
            }
            taskStatusLayout?.visibility = View.VISIBLE
            LOG.E(logTag, "show top status")
        } else {
            taskStatusView?.text = TimeUtils.getTimeString(readTime)
            awardStatusLayout?.visibility = View.GONE // 展示时间
            LOG.E(logTag, "hide top status")

        }

        // The listener is set on every call, replacing the previous one. The reported event
        // depends on the test group, and both paths then switch the main tab.
        goAwardView?.setOnClickListener {
            if (ABTestUtil.isContinueReadBt1()) {
                reportClickTag()

            } else if (isContinueReadBt2()) {
                reportClickAward(null)
            }

            refreshMainTab()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)

        }
    }

    /**
     * bt1 with a history or bookshelf host gets full width with zero side margins and a fixed
     * background. bt2 with a history host gets 12dp margins on every side. Both branches require a
     * LinearLayout parent, since they assign LinearLayout.LayoutParams. If both groups hold, the
     * bt2 margins are applied last.
     */
    private fun adjustLayout() {
        val isNewUser= ABTestUtil.isContinueReadBt1()
        if (isNewUser) {
            if (taskStatusLayout?.parent is LinearLayout && (fragment is ReadHistoryFragment || fragment is BookShelfFragment)) {
                taskStatusLayout?.apply {
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.leftMargin = 0
                    layoutParams.rightMargin = 0
                    this.layoutParams = LinearLayout.LayoutParams(layoutParams)

                    // 修改背景色
                    val appContext = APP.getAppContext()

                    taskStatusLayout?.setBackgroundColor(ContextCompat.getColor(appContext, R.color.color_fef9f0))

                }
            }

        }
        val isScrollTest = isContinueReadBt2()
        if (isScrollTest) {
            if (taskStatusLayout?.parent is LinearLayout) {
                if (fragment is ReadHistoryFragment) {
                    taskStatusLayout?.apply {
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.leftMargin = Util.dipToPixel2(12)
                        layoutParams.rightMargin = Util.dipToPixel2(12)
                        layoutParams.topMargin = Util.dipToPixel2(12)
                        layoutParams.bottomMargin = Util.dipToPixel2(12)
                        this.layoutParams = LinearLayout.LayoutParams(layoutParams)
                    }

                }


            }
        }
    }


    /**
     * Takes the first fragment from the activity's cover fragment manager. Only if it is a
     * MainTabFragment does it call setTabPosition with position 2 and REQUEST_CODE. Nothing
     * happens when the host activity is not an ActivityBase.
     */
    open fun refreshMainTab() {
        val activity = fragment?.activity as? ActivityBase
        val coverFragmentManager = activity?.coverFragmentManager

        val fragmentByIndex =
            coverFragmentManager?.getFragmentByIndex(0)
        if (fragmentByIndex is MainTabFragment) {

            fragmentByIndex.setTabPosition(
                2, null, null, true, true, REQUEST_CODE
            )
        }
    }

    /**
     * Events arrive only after this observer is added to a lifecycle. ON_RESUME rebuilds the list
     * and then the top prompt, without exposure events. ON_DESTROY detaches from the lifecycle of
     * the current fragment.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // refresh data
                initRvData()
                initTaskTop()
            }

            Lifecycle.Event.ON_DESTROY -> {
                // unregister fragment lifecycle
                fragment?.lifecycle?.removeObserver(this)
            }

            else -> {
            }
        }
    }

    /**
     * content_number is added only when given. bar_tab and top_tab depend on the host type:
     * bookshelf and history hosts get fixed labels. Any other host, including null, gets the store
     * label and the channelName argument, or an empty string when it is absent. Exceptions while
     * building or sending are printed and logged, never thrown to callers.
     */
    fun postEvent(eventName: String, content: String, position: String, content_number: String? = null) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("content", content)
            jsonObject.put("position", position)
            if (content_number != null) {
                jsonObject.put("content_number", content_number)
            }
            when (fragment) {
                is BookShelfFragment -> {
                    jsonObject.put("bar_tab", "书架")
                    jsonObject.put("top_tab", "书架")
                }

                is ReadHistoryFragment -> {
                    jsonObject.put("bar_tab", "书架")
                    jsonObject.put("top_tab", "记录")
                }

                else -> {
                    val bundle = fragment?.arguments
                    val channelName = bundle?.getString("channelName") ?: ""
                    val channelId = bundle?.getString("homeTab")
                    val fragmentTitle = bundle?.getString("title")
                    val fragmentTopTabType = bundle?.getString("type")
                    jsonObject.put("bar_tab", "书城")
                    jsonObject.put("top_tab", channelName)
                }
            }

            MineRely.sensorsTrack(eventName, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
            LOG.E(logTag, "error $e")
        }
    }

    /**
     * Updates the go-award text from a sign-in result. With zero unclaimed coins and a claimable
     * last step, that step is set to status 1, the task is passed to ReadTaskManager.addTask, and
     * the strip is hidden. With zero coins otherwise, only the go-award text is hidden. Any other
     * amount is shown with the pending suffix.
     */
    fun updateSignStatus(signDataDJ: SignInfo) {
        adjustLayout()
        if (!ABTestUtil.isTaskStatusEnabled()) {
            taskStatusLayout?.visibility = View.GONE
            return
        }
        if (isAllClaimed()) {
            // 全部领取完毕，不显示
            taskStatusLayout?.visibility = View.GONE
            return
        }
        if (signDataDJ.unclaimedCoin == 0) {
            // 如果是最后一个

            if (isLastClaimable()) {
                // 全部领取完毕
                val readGoldTask = ReadTaskManager.getInstance().getTaskByKey("reading_task")
                val configs = readGoldTask.configs
                configs.last()?.apply {
                    status = 1
                }
                ReadTaskManager.getInstance().addTask(readGoldTask)
                taskStatusLayout?.visibility = View.GONE
            } else {
                goAwardView?.visibility = View.GONE
            }

        } else {
            goAwardView?.text = "${signDataDJ.unclaimedCoin}待领取"
            goAwardView?.visibility = View.VISIBLE
        }
    }

    /**
     * Refresh entry point for callers outside this class. Unlike bindView, it neither looks up
     * views nor creates the adapter, so it depends on bindView having run. adjustLayout runs
     * before the enabled check.
     */
    fun refreshView(isFirst: Boolean? = false) {
        ABTestUtil.getAbResult(if (AppDebugSettings.environment == 3) "f_5CDB926295D64B899B3AF8914DED9F1E" else "f_6628E125FE4C41509BEE3286A5C8D482")
        adjustLayout()
        if (!ABTestUtil.isTaskStatusEnabled()) {
            taskStatusLayout?.visibility = View.GONE
            return
        }

        if (isAllClaimed()) {
            // 全部领取完毕，不显示
            taskStatusLayout?.visibility = View.GONE

            return
        }

        taskStatusLayout?.visibility = View.VISIBLE
        initTaskTop(isFirst)
        initRvData(isFirst)
    }

    /**
     * Returns the prompt text and, as a string, the sum of coins of reached steps whose status is
     * 2. initTaskTop hides the go-award text when that sum is "0". Reached steps with status 0 are
     * set to 2 first, so they are counted.
     */
    fun computeTopStatus(): Pair<String, String> {
        var completeConfigAwardCount = 0

        val readTime = SignManager.getInstance().readTimeFromServer

        val readGoldTask = ReadTaskManager.getInstance().getTaskByKey("reading_task")
        var show = ""

        val isRead1 = ABTestUtil.isContinueReadBt1()
        if (isRead1 && readGoldTask != null && readGoldTask.configs != null) {
            // 找到第一个没看满的并显示
            for ((index, task) in readGoldTask.configs.withIndex()) {
                if (readTime < task.time) {
                    // 没看满
                    show = if (index == 0) {
                        "读任意书${TimeUtils.getTimeString(task.time - if (readTime < 0) 0 else readTime)}赚${task.coin}金币"
                    } else {
                        "再读${TimeUtils.getTimeString(task.time - if (readTime < 0) 0 else readTime)}可赚${task.coin}金币"
                    }
                    break
                }

                // 看满了
                if (task?.status == 0) {
                    task.status = 2
                }
                if (task.status == 2) {
                    completeConfigAwardCount += task.coin
                    show = "已完成阅读赚金币任务"
                }

            }
        }

        // bt2 shows the coin total across all steps while the last step's status is 0, and the
        // completed text otherwise. This block runs after the bt1 block, so its text wins if both
        // groups hold.
        val isScrollTest = isContinueReadBt2()
        if (isScrollTest && readGoldTask != null) {
            val configs = readGoldTask.configs
            if (!configs.isNullOrEmpty()) {
                var lastTotal = 0
                configs.forEachIndexed { index, task ->
                    lastTotal += task.coin
                    if (readTime >= task.time) {
                        // 看满了
                        if (task?.status == 0) {
                            task.status = 2
                        }
                        if (task.status == 2) {
                            completeConfigAwardCount += task.coin
                        }
                    }
                }
                if (configs.last().status == 0) {
                    show = "读任意书，赚${lastTotal}金币"
                } else {
                    show = "已完成阅读赚金币任务"
                }

            }
        }

        return Pair(show, completeConfigAwardCount.toString())
    }

    /**
     * Replaces the fragment used for type checks, event labels, arguments and tab navigation. Any
     * existing lifecycle observer registration stays on the old fragment.
     */
    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }


    /**
     * Neither retags the layout nor re-finds its children. bindView reads the children from
     * whichever layout is set when it runs.
     */
    fun setTaskStatusLayout(taskStatusLayout: LinearLayout?) {
        this.taskStatusLayout = taskStatusLayout
    }

    fun getTaskStatusLayout(): LinearLayout? {
        return taskStatusLayout
    }

    fun getFragment(): Fragment? {
        return fragment
    }

    /**
     * Affects only the step-list node row, which stays null until bindView has run.
     */
    fun setAwardNodeVisible(visible: Boolean) {
        awardNodeLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
