/*
 * Shows a dialog that offers a new-user cash reward for watching a set number of reward video ads.
 * The companion's show either takes a task bean or fetches one through PackageLoader after a
 * delay, filters it, and then on the main thread hands it to a fragment that keeps it as JSON in
 * its arguments. The fragment reads its counts from the bean's condition. Each successful ad
 * callback raises the done count, refreshes the button and the flag row, pushes progress to the
 * welfare web page, and dismisses the dialog once done reaches total. The adapter and coroutine
 * scope are created in onViewCreated, so ad-driven updates need the view to exist, and dismiss
 * cancels that scope.
 */
package com.torbedor.iReader.user

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellelor.iReaderFree.R
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.ad.video.VideoAdManager
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.JsonUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.MainTabFragment
import com.torbedor.iReader.ui.fragment.WebFragment
import com.torbedor.iReader.ui.view.widget.CashRewardDialog
import com.torbedor.iReader.user.model.Condition
import com.torbedor.iReader.user.model.WelfareTaskInfoBean
import com.torbedor.iReader.user.model.WelfareTaskPkg
import com.torbedor.sls.util.JsonParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

/**
 * Shows the new-user red-packet ad dialog. The bean is kept in the arguments as JSON, so Android
 * can restore the dialog after a rotation or process death.
 */
class NewUserDialogKt() : DialogFragment() {

    constructor(welfareTaskInfoBean: WelfareTaskInfoBean) : this() {
        // The bean is serialized into the arguments so that the no-arg constructor used on restore
        // can rebuild it through the lazy property below.
        arguments = Bundle().apply { putString(BEAN_KEY, JsonUtil.gson().toJson(welfareTaskInfoBean)) }
    }

    private val welfareTaskInfoBean: WelfareTaskInfoBean by lazy {
        // Parsed once, on first use. requireArguments throws if the fragment was built with the
        // no-arg constructor and never received arguments.
        JsonUtil.gson().fromJson<WelfareTaskInfoBean>(requireArguments().getString(BEAN_KEY), WelfareTaskInfoTypeToken().type)
    }
    private val logTag = "NewUserDialogKt"
    /**
     * These getters read the bean on every access, so they follow countDonePlusOne. A null
     * condition gives 0 for both counts, which makes isFinished true.
     */
    private val condition: Condition?
        get() = welfareTaskInfoBean.condition
    private val doneCount: Int
        get() = condition?.countDone() ?: 0
    private val totalCount: Int
        get() = condition?.countTotal() ?: 0
    private lateinit var flagAdapter: FlagAdapter
    private lateinit var globalScope: CoroutineScope
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Sets a fixed 290 x 399 dp window, converted to pixels. Only outside touches are kept
        // from cancelling the dialog.
        dialog.window?.setLayout(SmartUtil.dp2px(290f), SmartUtil.dp2px(399f))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener { dialog1 ->
            LOG.E(logTag, "弹窗展示事件")
            // Falls back to an empty button label when the view or the button is not available.
            trackEvent("pop_window", view?.findViewById<TextView>(R.id.tv_go_ad)?.text?.toString() ?: "")
        }
        dialog.setOnDismissListener {
            LOG.E(logTag, "弹窗隐藏事件")
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_user_red_package_dialog_for_ad_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lateinit fields are first set here. plusSelf and updateAdButton depend on them, and
        // dismiss cancels the scope. SupervisorJob keeps one failed child from cancelling the
        // others.
        flagAdapter = FlagAdapter(totalCount, doneCount)
        globalScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val tvAmount: TextView = view.findViewById(R.id.tv_amount)
        val amountSpan = SpannableStringBuilder()
        val amountStart = amountSpan.length
        // Users with retentionDone see amountStr and others see popAmountStr, while show() checks
        // only amountStr.
        if (UserManager.getInstance().userInfo.retentionDone) {
            amountSpan.append(welfareTaskInfoBean.new_gift_pop_window?.amountStr)
        } else {
            amountSpan.append(welfareTaskInfoBean.new_gift_pop_window?.popAmountStr)
        }
        // The amount is drawn at 72 dp and the unit at 32 dp (the true flag means dip). The spans
        // are exclusive, so text appended after the amount does not take its size.
        amountSpan.setSpan(AbsoluteSizeSpan(72, true), amountStart, amountSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val yuanStart = amountSpan.length
        amountSpan.append("元")
        amountSpan.setSpan(AbsoluteSizeSpan(32, true), yuanStart, amountSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAmount.text = amountSpan
        // Sets the remaining-count label and the click handler that starts an ad.
        updateAdButton()
        val rvTimesFlag: RecyclerView = view.findViewById(R.id.rv_times_flag)
        val rvTimesFlagLayoutParams = rvTimesFlag.layoutParams
        // With three or more ads required, the flag row shows at 74 dp. Otherwise it is INVISIBLE
        // but still reserves 56 dp, so the surrounding layout keeps its spacing.
        if (totalCount >= 3) {
            rvTimesFlag.visibility = View.VISIBLE
            rvTimesFlagLayoutParams.height = SmartUtil.dp2px(74f)
            rvTimesFlag.layoutParams = rvTimesFlagLayoutParams
        } else
        {
            rvTimesFlag.visibility = View.INVISIBLE
            rvTimesFlagLayoutParams.height = SmartUtil.dp2px(56f)
            rvTimesFlag.layoutParams = rvTimesFlagLayoutParams
        }
        rvTimesFlag.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvTimesFlag.adapter = flagAdapter
        val ivClose: View = view.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Both guards return silently, so callers cannot tell the dialog was skipped. For example, a
     * condition with total 3 and done 3 makes isFinished true, and nothing is shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        //需要判断金额是否为空，无论新用户完成与否，只要金额为空不展示
        if(welfareTaskInfoBean.new_gift_pop_window?.amountStr.isNullOrEmpty()){
            return
        }
        //任务一旦完成不展示
        if(isFinished())
        {
            return
        }
        super.show(manager, tag)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The ads already watched in this dialog go with the bean into the restored one.
        arguments?.putString(BEAN_KEY, JsonUtil.gson().toJson(welfareTaskInfoBean))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun playRewardAd() {
        VideoAdManager.playAd(VideoAdManager.getInstance(), "VIDEO_NEWUSER_GIFT", null) { bundle, args ->
            val info = bundle?.keySet();
            // Logs every bundle entry as JSON, with null values written as "NULL".
            val infoStr = info?.associate { it to (bundle?.get(it) ?: "NULL") }
            val json = Gson().toJson(infoStr)
            Log.e(logTag, "playAd: $json")
            // Only the dismiss callback is acted on. Other ad events pass through with no effect.
            if (!VideoAdManager.isDismissCallback(
                    bundle,
                    "param_video_callback_dismiss"
                )
            ) {
                return@playAd
            }
            // A null bundle yields null here, so only an explicit true result counts as a watched
            // ad.
            val isSuccess = bundle?.getBoolean("reward_video_result")
            Log.e(logTag, "playAd: $isSuccess")
            if (isSuccess != true) {
                return@playAd
            }
            plusSelf()
        }
    }

    private fun plusSelf() {
        // 在主线程累加完成次数并刷新界面
        fun reportSuccess() = globalScope.launch(Dispatchers.Main) {
            LOG.E(logTag, "1>>condition_total = $totalCount, condition_done = $doneCount")
            welfareTaskInfoBean.condition?.countDonePlusOne()
            LOG.E(logTag, "2>>condition_total = $totalCount, condition_done = $doneCount")
            updateAdButton()
            // Replaces the flag data entirely from the new counts, then redraws the whole list.
            flagAdapter.data = FlagAdapter.create(totalCount, doneCount)
            flagAdapter.notifyDataSetChanged()
            reportProgressToWeb(doneCount)
            if (isFinished()) {
                dismiss()
            }
        }
        globalScope.launch(Dispatchers.IO) {
            flow {
                for (i in 0..2) {
                    LOG.E(logTag, "i:$i")
                    emit(i)
                    delay(3000)
                }
            }.catch {
                LOG.E(logTag, it.stackTraceToString())
            }.collectLatest {
                reportSuccess()
            }
        }
    }

    private fun updateAdButton() {
        // Does nothing while there is no view, because view is null then.
        val tvAdStatus = view?.findViewById<TextView>(R.id.tv_go_ad)
        // For example, total 3 and done 1 put 2 into the label. Each call replaces the previous
        // click listener.
        tvAdStatus?.text = "看${totalCount - doneCount}个红包到账"
        tvAdStatus?.setOnClickListener {
            playRewardAd()
            trackEvent("click_window", tvAdStatus.text.toString())
        }
    }

    @Deprecated("这个提示动作看起来应该前端做呀")
    private fun showCashDialog() {
        if (!isFinished()) {
            return
        }
        val amount = welfareTaskInfoBean.new_gift_pop_window?.amountStr ?: return
        if (amount.isEmpty()) {
            return
        }
        CashRewardDialog(requireContext(), "已发放至现金账户", amount, 0, "元").show()
    }

    private fun isFinished(): Boolean {
        // Uses >= so a done count above total still counts as finished, and a total of 0 is
        // finished from the start.
        return doneCount >= totalCount
    }

    private fun reportProgressToWeb(doneCount: Int) {
        val act = PluginRely.getCurrActivity()
        // Progress is only pushed when the current activity is the bookshelf and its main tabs
        // hold the welfare web page (tab 2). Otherwise the update is dropped.
        if (act !is ActivityBookShelf) return
        // Each safe cast returns early when the bookshelf's first fragment is not a
        // MainTabFragment or its tab 2 is not a WebFragment.
        val webView = ((act.coverFragmentManager.getFragmentByIndex(0) as? MainTabFragment)?.getFragmentAt(2) as? WebFragment)?.webView ?: return
        // For example, doneCount 2 produces the argument "{ process: 2 }".
        val js = "javascript:updateNewUserRedPackageAdProgressRate({ process: $doneCount })"
        webView.loadUrl(js)
        SensorsDataAutoTrackHelper.loadUrl2(webView, js)
    }

    private fun trackEvent(eventCode: String, btn: String) {
        val jsonObject = JSONObject()
        JsonParams.put(jsonObject, "window_name", "新人见面礼广告弹窗")
        JsonParams.put(jsonObject, "task_name", welfareTaskInfoBean.name)
        JsonParams.put(
            jsonObject, "task_status", when (welfareTaskInfoBean.done_status) {
                1 -> "未完成"
                2 -> "已完成"
                3 -> "已过期"
                else -> "未知${welfareTaskInfoBean.done_status}"
            }
        )
        JsonParams.put(jsonObject, "button", btn)
        MineRely.sensorsTrack(eventCode, jsonObject)
    }

    companion object {
        /**
         * Exposed through getProgressRateKey.
         */
        private val PROGRESS_RATE_KEY = "new_user_red_package_ad_progress_rate"
        private val BEAN_KEY = "welfare_task_info"
        fun getProgressRateKey(): String {
            return PROGRESS_RATE_KEY
        }

        /**
         * Requires the current activity to be a FragmentActivity, or the request is dropped. Both
         * callers run this on Main, and show() may still decline.
         */
        private fun showNewUserDialog(welfareTaskInfo: WelfareTaskInfoBean) {
            val act = PluginRely.getCurrActivity()
            if (act !is FragmentActivity) return
            if (!welfareTaskInfo.enableShowNewUserAdDialog()) {
                return
            }
            val newGift = NewUserDialogKt(welfareTaskInfo)
            val fm = act.supportFragmentManager
            newGift.show(fm, "新人用户广告状态弹窗")
        }

        /**
         * Returns the GlobalScope Job. Nothing happens until delay milliseconds have passed on IO.
         */
        fun show(
            delay: Long,
            welfareTaskInfoBean: WelfareTaskInfoBean? = null
        ) = GlobalScope.launch(Dispatchers.IO) {
            delay(delay)
            // Without a bean, the task package is fetched. All error callbacks are empty, so any
            // load failure simply means no dialog.
            if (welfareTaskInfoBean == null) {
                PackageLoader().load(object : PackageLoader.PackageLoadCallback {
                    override fun onNetError(loadTime: Long, loadElapsedTime: Long, requestId: String?) {

                    }

                    override fun onDataLoaded(
                        address: String?,
                        loadTime: Long,
                        loadElapsedTime: Long,
                        requestId: String?
                    ) {
                        // A null address ends quietly, and each filter below likewise returns
                        // without showing anything.
                        val fetched = WelfareTaskPkg.parse(address ?: return)
                        if (!fetched.isInterfaceValid()) {
                            return
                        }
                        if (!fetched.isNewUser()) {
                            return
                        }
                        val loaded = fetched.newUserTask() ?: return
                        if (!loaded.enableShowNewUserAdDialog()) {
                            return
                        }
                        // Switches to Main, since the dialog must be shown from the UI thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            showNewUserDialog(loaded)
                        }
                    }

                    override fun onLoadFinished(loadTime: Long, loadElapsedTime: Long, requestId: String?) {

                    }

                    override fun onFailure(msg: String?, loadTime: Long, loadElapsedTime: Long, requestId: String?) {

                    }

                    override fun onServerError(
                        code: Int,
                        msg: String?,
                        loadTime: Long,
                        loadElapsedTime: Long,
                        requestId: String?
                    ) {

                    }
                })
                return@launch
            }
            // A supplied bean is checked here, and again in showNewUserDialog.
            if (!welfareTaskInfoBean.enableShowNewUserAdDialog()) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                showNewUserDialog(welfareTaskInfoBean)
            }
        }

        fun showFromJson(
            delay: Long,
            json: String? = null
        ) {
            // Null or unparseable JSON becomes a null bean, which makes show fetch the task over
            // the network instead.
            val welfareTaskInfoBean = json?.let { text ->
                val type = WelfareTaskInfoTypeToken().type
                runCatching {
                    JsonUtil.gson().fromJson<WelfareTaskInfoBean>(text, type)
                }.onFailure { e -> e.printStackTrace() }.getOrNull()
            }
            show(delay, welfareTaskInfoBean)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // cancel throws UninitializedPropertyAccessException when dismiss runs before
        // onViewCreated has set globalScope. runCatching logs that instead of crashing.
        runCatching {
            globalScope.cancel()
        }.onFailure {
            LOG.E(logTag, it.stackTraceToString())
        }
    }
}
