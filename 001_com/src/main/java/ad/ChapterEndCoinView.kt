/*
 * Shows a row of four red-packet cards for the current wheel of a ChapterEndTask and lets the
 * reader claim them. The host binds a task with bindData or bindAndAnimate. A click on a card
 * checks login, may play a reward video, and then asks the TaskReportFetcher for the reward; the
 * answer comes back in onSuccess or onFail. onSuccess reads the task again from ReadTaskManager,
 * rebinds it with animation, and shows a toast, the global dialog ad or a reward tip.
 * coinAnimating blocks clicks while the reveal flip and slide run, and revealedWheels, shared by
 * every instance in the process, lets each wheel's reveal play only once.
 */
package ad

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.ad.ui.RewardTipHelper
import com.torbedor.iReader.ad.video.VideoAdHelper
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.module.idriver.ad.ADEvent
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ChapterEndTask
import com.torbedor.iReader.read.task.ChapterEndTask.ChapterEndRedPacket
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.read.task.TaskResultCallback
import com.torbedor.iReader.read.task.TaskReportFetcher
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import org.json.JSONObject

// The view reads ChapterEndTask through these: the current wheel's packets, the wheel number as
// position, the config id as strategy id; a packet is completed once rewarded.
private val ChapterEndTask.items: List<ChapterEndRedPacket> get() = wheel?.subList ?: emptyList()
private val ChapterEndTask.position: Int? get() = wheel?.wheelNum
private val ChapterEndTask.strategyId: String? get() = id
/**
 * True while any unrewarded packet still needs a video; it picks the title in getTitle and gates
 * the video-entrance event in reportExposure.
 */
private fun ChapterEndTask.hasVideoAd() = items.any { it.needWatch == 1 && !it.isRewarded }
private fun ChapterEndTask.getTitle(): String? = if (hasVideoAd()) watchVideoTitle else noWatchVideoTitle
/** No packet of the wheel is opened yet: the first unfinished one is offered. */
private fun ChapterEndTask.shouldOpenOne() = items.none { it.isRewarded }
/**
 * checkLoginAndClaim asks this only after a packet of the wheel has been opened; the first open
 * plays the video without asking it.
 */
private fun ChapterEndTask.canShowRewardVideo() = VideoAdHelper.isShowVideo("VIDEOFREE", "VIDEO_READENDREWARD", 100)
private fun ChapterEndTask.isBindable() = isValid()
private fun ChapterEndTask.isFinished() = doneStatus == ChapterEndTask.DONE_STATUS_FINISHED
/** Every packet of the wheel is rewarded and the wheel was not revealed yet. */
private fun ChapterEndTask.shouldRevealAll() = wheel?.isAllRewarded == true && "$taskId:${wheel?.wheelNum}" !in revealedWheels
private fun ChapterEndTask.markRevealed() { revealedWheels.add("$taskId:${wheel?.wheelNum}") }
/**
 * Top-level, so every ChapterEndCoinView in the process shares it; keys look like
 * "taskId:wheelNum" (with "null" as the number when wheel is missing), and the shown code only
 * adds keys, so a wheel revealed once stays revealed for the life of the process.
 */
private val revealedWheels = HashSet<String>()
private fun ChapterEndRedPacket.isVideoEnabled() = needWatch == 1
private fun ChapterEndRedPacket.isCompleted() = isRewarded
private val ChapterEndRedPacket.coinCount: Int get() = goldNum
private val ChapterEndRedPacket.subTaskId: String? get() = subId
/** The card face: 2 claimed, 1 not opened yet. */
private val ChapterEndRedPacket.state: Int get() = if (isRewarded) 2 else 1

/**
 * 章节末尾红包任务视图
 * 显示4个红包，支持打开动画和奖励领取
 */
class ChapterEndCoinView(var activity: Activity) : View.OnClickListener, TaskResultCallback {

    /**
     * Tag for the LOG.APM_D debug lines of this view.
     */
    val logTag = "coin_chapter_end"

    /**
     * Empty wrapper that the layout is inflated into; getView hands it to the host.
     */
    var rootView: FrameLayout
    val coinVideoLayout: LinearLayout
    val titleCoinText: TextView
    val envelopeGroup1: FrameLayout
    val envelopeGroup2: FrameLayout
    val envelopeGroup3: FrameLayout
    val envelopeGroup4: FrameLayout

    val cardBg1: View
    val cardBg2: View
    val cardBg3: View
    val cardBg4: View

    val coinText1: TextView
    val coinText2: TextView
    val coinText3: TextView
    val coinText4: TextView

    val coinAnim1: LottieAnimationView
    val coinAnim2: LottieAnimationView
    val coinAnim3: LottieAnimationView
    val coinAnim4: LottieAnimationView

    /**
     * The task bound last; onClick, reportExposure and reportClick read packets and ids from it,
     * and it stays null until a bind call.
     */
    var taskData: ChapterEndTask? = null
    var rewardHandler: TaskReportFetcher
    /**
     * True from the start of a reveal until a slide animation ends; onClick drops every card click
     * while it is set.
     */
    var coinAnimating: Boolean = false

    init {
        rootView = FrameLayout(activity)
        // Passing rootView as the parent attaches the inflated layout to it, so the findViewById
        // lookups below search that tree.
        View.inflate(activity, R.layout.chapter_end_video_coin_layout, rootView)

        coinVideoLayout = rootView.findViewById(R.id.Id_coin_video_layout)
        titleCoinText = rootView.findViewById(R.id.Id_title_coin_tv)

        envelopeGroup1 = rootView.findViewById(R.id.Id_group_envelope_1)
        envelopeGroup2 = rootView.findViewById(R.id.Id_group_envelope_2)
        envelopeGroup3 = rootView.findViewById(R.id.Id_group_envelope_3)
        envelopeGroup4 = rootView.findViewById(R.id.Id_group_envelope_4)

        cardBg1 = rootView.findViewById(R.id.Id_card_bg_1)
        cardBg2 = rootView.findViewById(R.id.Id_card_bg_2)
        cardBg3 = rootView.findViewById(R.id.Id_card_bg_3)
        cardBg4 = rootView.findViewById(R.id.Id_card_bg_4)

        coinText1 = rootView.findViewById(R.id.Id_coin_envelope_tv_1)
        coinText2 = rootView.findViewById(R.id.Id_coin_envelope_tv_2)
        coinText3 = rootView.findViewById(R.id.Id_coin_envelope_tv_3)
        coinText4 = rootView.findViewById(R.id.Id_coin_envelope_tv_4)

        coinAnim1 = rootView.findViewById(R.id.Id_coin_envelope_anim_1)
        coinAnim2 = rootView.findViewById(R.id.Id_coin_envelope_anim_2)
        coinAnim3 = rootView.findViewById(R.id.Id_coin_envelope_anim_3)
        coinAnim4 = rootView.findViewById(R.id.Id_coin_envelope_anim_4)

        // Coin amounts and Lottie overlays start hidden; bindTaskItem later decides which of them
        // become visible.
        setVisibilities(View.INVISIBLE, coinAnim1, coinAnim2, coinAnim3, coinAnim4,
            coinText1, coinText2, coinText3, coinText4)

        pauseAnimations(coinAnim1, coinAnim2, coinAnim3, coinAnim4)

        envelopeGroup1.setOnClickListener(this)
        envelopeGroup2.setOnClickListener(this)
        envelopeGroup3.setOnClickListener(this)
        envelopeGroup4.setOnClickListener(this)

        applyNightTheme()

        // Created last; its results come back to this object through onSuccess and onFail.
        rewardHandler = TaskReportFetcher(this)
    }

    /**
     * 翻转动画，翻转结束后播放滑动动画
     * @param frameLayout 需要翻转的帧布局
     * @param num 第几个信封（0-3）
     */
    private fun flipCard(textView: TextView?, imageView: View, frameLayout: FrameLayout, num: Int) {
        // Set before any animator starts so clicks are refused for the whole flip; only the end of
        // playSlideAnimation clears it.
        coinAnimating = true
        textView?.visibility = View.VISIBLE
        val durationX = 500L
        // Second half of the flip: it is built first but only started from the end of the first
        // half below, and turns the card from 90 back to 0 degrees in 500 ms, so one flip takes
        // 1000 ms before the slide begins.
        val flipAnimatorX = ObjectAnimator.ofFloat(frameLayout, "rotationY", 90f, 0f).apply {
            duration = durationX
            interpolator = LinearInterpolator()

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    playSlideAnimation(frameLayout, num)
                }
            })
        }

        // 先让卡片翻转到-90度
        ObjectAnimator.ofFloat(frameLayout, "rotationY", 0f, -90f).apply {
            duration = durationX
            interpolator = LinearInterpolator()

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    //更换卡片背景，并隐藏文本
                    textView?.visibility = View.GONE
                    // The face is swapped while the card is edge-on at -90 degrees, so the change
                    // is not seen; status 1 picks the unopened drawable, and the amount text is
                    // removed from layout.
                    setCardBackground(imageView, getCoinDrawable(1))
                    // 翻转到90度后，开始第二阶段动画
                    flipAnimatorX.start()
                }
            })
        }.start()
    }

    /**
     * 播放滑动动画
     */
    private fun playSlideAnimation(frameLayout: FrameLayout, num: Int) {
        val displayWidth = PluginRely.getDisplayWidth()
        val midX = displayWidth / 2

        // Both branches give the same value: screen midpoint minus the card's horizontal centre
        // minus a 16dp gap g. With display width 1080 (midX 540), a card at left 40, right 280,
        // width 240 gives 540 − 280 + 120 − g = 380 − g, a move to the right. A card at left 560,
        // right 800 gives −(560 − 540 + 120 + g) = −(140 + g), a move to the left. left and right
        // are in the parent's coordinates.
        val moveDistance = when (num) {
            0, 1 -> {
                // 第1个和第2个信封向右移向屏幕中间
                midX - frameLayout.right + frameLayout.width / 2 - Util.dipToPixel2(16f)
            }
            2, 3 -> {
                // 第3个和第4个信封向左移向屏幕中间
                -((frameLayout.left - midX + frameLayout.width / 2 + Util.dipToPixel2(16f)))
            }
            else -> null
        }

        // An index outside 0..3 gives no distance, so no slide starts. The values 0, d, 0 move the
        // card toward the middle and back to its place over 1000 ms.
        val moveTo = moveDistance?.let {
            ObjectAnimator.ofFloat(frameLayout, View.TRANSLATION_X, 0f, it.toFloat(), 0f).apply {
                duration = 1000
                interpolator = AccelerateDecelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Each of the four cards runs this listener, and the first card to finish
                        // clears the flag for all of them.
                        coinAnimating = false
                    }
                })
            }
        }
        moveTo?.start()
    }

    /**
     * 设置卡片背景
     */
    private fun setCardBackground(cardBgView: View?, drawable: Drawable) {
        cardBgView?.background = drawable
    }

    /**
     * 设置金币文本
     */
    private fun setCoinText(textView: TextView, text: String) {
        textView.text = text
    }

    /**
     * 设置多个View的可见性
     */
    private fun setVisibilities(visibility: Int, vararg views: View?) {
        for (view in views) {
            view?.visibility = visibility
        }
    }

    /**
     * 设置多个TextView的颜色
     */
    private fun setTextColors(color: Int, vararg views: TextView?) {
        for (view in views) {
            view?.setTextColor(color)
        }
    }

    /**
     * 暂停多个Lottie动画
     */
    private fun pauseAnimations(vararg animations: LottieAnimationView?) {
        for (animation in animations) {
            animation?.pauseAnimation()
        }
    }

    /**
     * 播放打开动画
     */
    private fun playOpenAnimation(num: Int) {
        // Pausing every overlay first leaves at most one playing; an index outside 0..3, such as
        // the -1 from findFirstUnfinishedIndex on an empty wheel, only pauses.
        pauseAnimations(coinAnim1, coinAnim2, coinAnim3, coinAnim4)

        when (num) {
            0 -> coinAnim1.playAnimation()
            1 -> coinAnim2.playAnimation()
            2 -> coinAnim3.playAnimation()
            3 -> coinAnim4.playAnimation()
        }
    }

    /**
     * Claim flow for one packet. If the user is not logged in, it starts login and stops there, so
     * the user has to click again afterwards. Otherwise the reward is fetched either directly or
     * after a reward video.
     */
    private fun checkLoginAndClaim(num: Int, task: ChapterEndTask, item: ChapterEndRedPacket) {
        if (!PluginRely.isLoginSuccess()) {
            val bundle = Bundle()
            bundle.putString("loginTriggerPosition", "章节末尾红包")
            MineRely.login(activity, bundle, null)
            return
        }

        if (item.isVideoEnabled()) {
            // The first open of a wheel (no packet rewarded yet) always shows the video. Later
            // video packets show it only when canShowRewardVideo allows; otherwise the reward is
            // fetched without a video.
            if (task.shouldOpenOne()) {
                showRewardVideo(num)
            } else if (task.canShowRewardVideo()) {
                showRewardVideo(num)
            } else {
                // Every path ends in the same fetch call, and its answer arrives in onSuccess or
                // onFail.
                rewardHandler.fetch(1020, num)
            }
        } else {
            rewardHandler.fetch(1020, num)
        }
    }

    /**
     * 显示奖励视频广告
     */
    private fun showRewardVideo(num: Int) {
        VideoAdHelper.showVideo("VIDEOFREE", "VIDEO_READENDREWARD", 100, object : Callback {
            // Kept per ad call, because the reward callback and the dismiss callback arrive
            // separately; the result of the first has to be held until the second.
            var rewardReceived = false

            override fun onReply(bundle: Bundle?, vararg args: Any?) {
                when {
                    VideoAdHelper.isRewardCallback(bundle) -> {
                        // A missing bundle or a missing key counts as no reward.
                        rewardReceived = bundle?.getBoolean("reward_video_result") ?: false
                    }
                    VideoAdHelper.isCallbackType(bundle, "param_video_callback_dismiss") -> {
                        // The reward is claimed only on dismiss, and only if the ad granted it.
                        // Dismissing without a reward claims nothing, and a finishing activity
                        // skips the request.
                        if (rewardReceived) {
                            if (activity.isFinishing) {
                                return
                            }
                            rewardHandler.fetch(1020, num)
                        }
                    }
                }
            }
        })
    }

    /**
     * 获取金币图标
     */
    private fun getCoinDrawable(status: Int): Drawable {
        // Status 1 and 2 match ChapterEndRedPacket.state; any other value, such as the 0 that
        // bindTaskItem passes on reveal, gives the opened drawable.
        return when (status) {
            1 -> APP.getResources().getDrawable(R.drawable.ic_coin_video_unopen)  // 未打开金币
            2 -> APP.getResources().getDrawable(R.drawable.ic_coin_video_get)     // 已领取金币
            else -> APP.getResources().getDrawable(R.drawable.ic_coin_video_open) // 已打开金币
        }
    }

    /**
     * 根布局
     */
    fun getView(): View {
        return rootView
    }

    /**
     * 暂停所有动画
     */
    fun pauseAllAnimations() {
        pauseAnimations(coinAnim1, coinAnim2, coinAnim3, coinAnim4)
    }

    /**
     * 曝光事件上报
     */
    fun reportExposure() {
        // Any Throwable while building or sending the event is caught and dropped, so a failed
        // report never reaches the caller.
        try {
            // Read once so that the null check and hasVideoAd work on the same task.
            val task = taskData
            // 上报视频入口事件
            if (task != null && task.hasVideoAd()) {
                ADEvent.adEvent2VideoEntrance("VIDEO_READENDREWARD")
            }

            val json = JSONObject()
            json.put("position", "章节末尾红包")
            // In org.json, putting a null value removes the key, so without a wheel or an id the
            // event simply lacks that field.
            json.put("position_number", taskData?.position)
            json.put("strategy_id", taskData?.strategyId)

            SensorsDataHelper.trackWithPageCheck("get_read_content",json)
            LOG.APM_D(logTag, "曝光布点：" + json)
        } catch (t: Throwable) {
        }

    }

    fun applyNightTheme() {
        // Within this class it runs only from the constructor, so after a day/night switch the
        // host has to call it again to recolour the view.
        val isNightMode = PluginRely.getEnableNight()

        coinVideoLayout.alpha = if (isNightMode) 0.55f else 1.0f
        coinVideoLayout.background = Util.getShapeRoundBg(
            0,
            0,
            Util.dipToPixel4(12f),
            if (isNightMode) 0x1AFFFFFF else 0x0D333333
        )

        val textColor = Color.parseColor(if (isNightMode) "#867C5B" else "#FFEAA8")
        setTextColors(textColor, coinText1, coinText2, coinText3, coinText4)
    }

    /**
     * Binds state without animation and without marking the wheel as revealed, so a later
     * bindAndAnimate on the same fully rewarded wheel can still play the reveal.
     */
    fun bindData(task: ChapterEndTask) {
        this.taskData = task
        LOG.APM_D(logTag, "setData: " + taskData)

        // Every text and overlay is hidden first so nothing from the previous binding stays
        // visible; bindTaskItem then shows what the new state needs.
        setVisibilities(View.INVISIBLE, coinText1, coinText2, coinText3, coinText4, coinAnim1, coinAnim2, coinAnim3, coinAnim4)

        val revealAll = task.shouldRevealAll()
        // True only when no packet is rewarded, so firstUnfinished below is 0 for a non-empty
        // wheel and -1 for an empty one.
        val shouldOpen = task.shouldOpenOne()

        titleCoinText.text = task.getTitle()

        val firstUnfinished = findFirstUnfinishedIndex(task)

        task.items.forEachIndexed { index, item ->
            val shouldOpenCurrent = shouldOpen && index == firstUnfinished
            bindTaskItem(item, index, revealAll, shouldOpenCurrent)
        }
    }

    /**
     * Does the same binding as bindData, then plays at most one animation. That is either the
     * four-card reveal, when the wheel is fully rewarded and not yet revealed, or the open overlay
     * on the first packet, when none is rewarded yet. onSuccess calls it after each claim.
     */
    fun bindAndAnimate(task: ChapterEndTask) {
        this.taskData = task

        setVisibilities(View.INVISIBLE, coinText1, coinText2, coinText3, coinText4, coinAnim1, coinAnim2, coinAnim3, coinAnim4)

        val revealAll = task.shouldRevealAll()
        val shouldOpen = task.shouldOpenOne()

        titleCoinText.text = task.getTitle()

        val firstUnfinished = findFirstUnfinishedIndex(task)

        task.items.forEachIndexed { index, item ->
            val shouldOpenCurrent = shouldOpen && index == firstUnfinished
            bindTaskItem(item, index, revealAll, shouldOpenCurrent)
        }

        // The flips start after 1500 ms, but the flag is set and the wheel marked at once. Clicks
        // are therefore refused during the wait, and a rebind in that time no longer sees
        // shouldRevealAll, while the delayed flips still run.
        if (revealAll) {
            IreaderApplication.getInstance().mainHandler.postDelayed({
                flipCard(coinText1, cardBg1, envelopeGroup1, 0)
                flipCard(coinText2, cardBg2, envelopeGroup2, 1)
                flipCard(coinText3, cardBg3, envelopeGroup3, 2)
                flipCard(coinText4, cardBg4, envelopeGroup4, 3)
            }, 1500);
            coinAnimating = true
            task.markRevealed()
        } else if (shouldOpen) {
            playOpenAnimation(firstUnfinished)
        }
    }

    /**
     * Indexes past 3 are skipped, so only the first four packets are drawn; on a wheel with fewer
     * packets, the remaining cards keep their previous background.
     */
    private fun bindTaskItem(item: ChapterEndRedPacket, index: Int, revealAll: Boolean, shouldOpen: Boolean) {
        val coinText: TextView
        val cardBg: View
        val coinAnim: LottieAnimationView

        when (index) {
            0 -> {
                coinText = coinText1
                cardBg = cardBg1
                coinAnim = coinAnim1
            }
            1 -> {
                coinText = coinText2
                cardBg = cardBg2
                coinAnim = coinAnim2
            }
            2 -> {
                coinText = coinText3
                cardBg = cardBg3
                coinAnim = coinAnim3
            }
            3 -> {
                coinText = coinText4
                cardBg = cardBg4
                coinAnim = coinAnim4
            }
            else -> return
        }

        setCoinText(coinText, item.coinCount.toString())

        // During a reveal every card shows its amount on the opened face; the overlay keeps the
        // hidden state the caller set.
        if (revealAll) {
            coinText.visibility = View.VISIBLE
            setCardBackground(cardBg, getCoinDrawable(0))
        } else {
            // Otherwise the amount shows only on claimed packets. A rewarded packet has state 2
            // (claimed face, amount visible), and an unrewarded one has state 1 (unopened face,
            // amount hidden).
            coinText.visibility = if (item.isCompleted()) View.VISIBLE else View.INVISIBLE
            setCardBackground(cardBg, getCoinDrawable(item.state))
            if (shouldOpen) {
                setVisibilities(View.VISIBLE, coinAnim)
            } else {
                setVisibilities(View.INVISIBLE, coinAnim)
            }
        }
    }

    /**
     * Returns the index of the first unrewarded packet, or -1 when every packet is rewarded or the
     * wheel is empty; for example, rewarded flags [true, false, false, true] give 1.
     */
    private fun findFirstUnfinishedIndex(task: ChapterEndTask): Int {
        var firstUnfinished = -1
        for (i in task.items.indices) {
            val item = task.items[i]
            if (!item.isCompleted() && firstUnfinished < 0) {
                firstUnfinished = i
                break
            }
        }
        return firstUnfinished
    }

    /**
     * 点击上报
     * @param position 点击位置：1=第1个红包, 2=第2个红包, 3=第3个红包, 4=第4个红包
     */
    fun reportClick(position: Int) {
        // Errors are dropped here as in reportExposure; block_number is the 1-based card number.
        try {
            val json = JSONObject()
            json.put("position", "章节末尾红包")
            json.put("position_number", taskData?.position)
            json.put("block_number", position)
            json.put("strategy_id", taskData?.strategyId)
            SensorsDataHelper.trackWithPageCheck("click_read_content",json)
            LOG.APM_D(logTag, "点击布点：" + json)
        } catch (t: Throwable) {
        }
    }

    override fun onClick(view: View?) {
        // Every exit path, including this early one, passes the view to trackViewOnClick exactly
        // once.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }

        if (view == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }

        // A click during a reveal is dropped, not queued.
        if (coinAnimating) {
            LOG.APM_D(logTag, "正在执行 洗牌动画，不响应点击")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }

        when (view.id) {
            R.id.Id_group_envelope_1 -> {
                // With no bound task nothing is claimed, yet the click is still reported below.
                // The packet is read by index, so the wheel must hold one at index 0.
                taskData?.let { task ->
                    val item = task.items[0]
                    // A claimed packet returns early, which skips both the claim and reportClick.
                    if (item.isCompleted()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }
                    LOG.APM_D(logTag, "当前点击的轮数是：" + task.position + ",子任务id是：" + item.subTaskId + ",taskID is: " + task.taskId)
                    checkLoginAndClaim(0, task, item)
                }
                // Reached after every claim attempt, including when login was started instead.
                reportClick(1)
            }
            R.id.Id_group_envelope_2 -> {
                taskData?.let { task ->
                    val item = task.items[1]
                    if (item.isCompleted()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }
                    LOG.APM_D(logTag, "当前点击的轮数是：" + task.position + ",子任务id是：" + item.subTaskId + ",taskID is: " + task.taskId)
                    checkLoginAndClaim(1, task, item)
                }
                reportClick(2)
            }
            R.id.Id_group_envelope_3 -> {
                taskData?.let { task ->
                    val item = task.items[2]
                    if (item.isCompleted()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }
                    LOG.APM_D(logTag, "当前点击的轮数是：" + task.position + ",子任务id是：" + item.subTaskId + ",taskID is: " + task.taskId)
                    checkLoginAndClaim(2, task, item)
                }
                reportClick(3)
            }
            R.id.Id_group_envelope_4 -> {
                taskData?.let { task ->
                    val item = task.items[3]
                    if (item.isCompleted()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }
                    LOG.APM_D(logTag, "当前点击的轮数是：" + task.position + ",子任务id是：" + item.subTaskId + ",taskID is: " + task.taskId)
                    checkLoginAndClaim(3, task, item)
                }
                reportClick(4)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)

    }

    override fun onFail(message: String?) {
        // A null or empty message falls back to the default error text.
        if (message.isNullOrEmpty()) {
            APP.showToast(R.string.coin_task_receive_error_default)
        } else {
            APP.showToast(message)
        }
    }

    override fun onSuccess(json: JSONObject?) {
        // Parsed before the null check, so ReadTaskManager also receives a null response.
        ReadTaskManager.getInstance().parseChapterEnd(json)

        if (json == null) {
            APP.showToast(R.string.coin_task_none_default)
            return
        }

        // optInt yields 0 when gold_num is missing or not a number.
        val coinNum = json.optInt("gold_num")

        // The task is read back from ReadTaskManager after the parse above; a task that fails
        // isValid leaves the current display as it is.
        val taskData = ReadTaskManager.getInstance().getChapterEndTask(false)
        if (taskData != null && taskData.isBindable()) {
            bindAndAnimate(taskData)
        }

        // A reward of zero or less on a finished task only shows a toast. In every other case a
        // reward dialog is shown: the global dialog ad when one is loaded, otherwise RewardTipHelper.
        if (coinNum <= 0 && taskData != null && taskData.isFinished()) {
            APP.showToast(R.string.coin_task_none_default)
            return
        }

        // isLoaded and adView arrive in a callback, so whichever dialog is chosen appears only
        // after the check answers.
        AdUtil.isCanShowGlobalDialogAd(activity) { isLoaded, adView ->
            if (isLoaded) {
                AdUtil.showGlobalAdDialogAd(adView, activity, coinNum, "章节末尾红包", null)
            } else {
                RewardTipHelper.show(activity, coinNum.toString())
            }
        }
    }
}
