/*
 * Fetches a per-user appointment reward record over HTTP, caches it in this singleton, and shows a
 * reward dialog at most once per day per user while the book library tab is in front.
 * showAppointDialog sets readyShowDialog and either shows the cached record or calls
 * getAppointCoinInfo. The response handler stores the parsed AppointCoinBean and passes it to
 * showDialog. showDialog checks a chain of gates, then builds the dialog on the UI thread and
 * picks the claim layout or the appointment layout. After a dialog is shown, today's date is saved
 * under a key built from the user name, and isTodayFirstShow reads that key to block repeats.
 * Button clicks send tracking events and then either close the dialog or open the welfare tab.
 */
package com.torbedor.iReader.task.appointcoin

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.newuser.NewUserDialogHelper
import com.alibaba.fastjson.JSON
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.account.BaseAccountHandler
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.sign.ShelfSignHelper
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.StringUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.BookLibraryFragment
import com.torbedor.iReader.ui.fragment.MainTabFragment
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog
import com.torbedor.net.HttpChannel
import com.torbedor.iReader.voice.util.TimeUtils
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * Shared state lives in an object, so the cached record, the ready flag and the dialog are shared
 * by every caller in the process.
 */
object AppointCoinDialogManager {
    private val TAG: String = "AppointCoinDialogManager"
    const val TASK_APPOINT_COIN_ID = 1035

    /**
     * Set to true by showAppointDialog and read in the HTTP response handler; no code here sets it
     * back to false.
     */
    private var readyShowDialog: Boolean = false
    /**
     * Cleared to null on a request error, a missing or non-zero code, or an empty response; left
     * unchanged when the body is not JSON.
     */
    private var appointCoinBean: AppointCoinBean? = null
    /**
     * Called only by the close button; the confirm button dismisses the dialog without calling
     * this listener.
     */
    private var onAppointDialogDismiss: OnAppointDialogDismiss? = null

    /**
     * Checked so a second dialog is not built while one is showing, and dismissed before a new one
     * replaces it.
     */
    private var appointDialog: Dialog? = null

    interface OnAppointDialogDismiss {
        fun onDismiss()
    }

    fun setOnDialogDismissListener(listener: OnAppointDialogDismiss) {
        onAppointDialogDismiss = listener
    }

    /**
     * Returns true when time1 falls on the calendar day just before time2, in the default time
     * zone. For example, 23:00 on the 9th against 01:00 on the 10th: cal2 becomes the 9th, so the
     * result is true, while two times on the same day give false. Calendar.add also rolls back
     * across a month or year boundary.
     */
    private fun isPreviousDay(time1: Long, time2: Long): Boolean {
        val date1 = Date(time1)
        val date2 = Date(time2)

        val cal1 = Calendar.getInstance()
        cal1.time = date1

        val cal2 = Calendar.getInstance()
        cal2.time = date2
        cal2.add(Calendar.DAY_OF_MONTH, -1)

        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                cal1[Calendar.MONTH] == cal2[Calendar.MONTH] &&
                cal1[Calendar.DAY_OF_MONTH] == cal2[Calendar.DAY_OF_MONTH]
    }

    /**
     * Once showDialog saves today's string, this returns false until ShelfSignHelper.getTodayDate
     * returns a different string; the comparison ignores case.
     */
    private fun isTodayFirstShow(): Boolean {
        val login_name = PluginRely.getUserName()
        val lastShowDate = SPHelperTemp.getInstance()
            .getString(login_name + "sp_key_appoint_coin_dialog_date", "")
        val todayDate = ShelfSignHelper.getTodayDate()

        return !todayDate.equals(lastShowDate, true)
    }

    private fun jumpToWelfare(activity: Activity) {
        // Does nothing unless the activity is an ActivityBase whose fragment at index 0 is a
        // MainTabFragment; it then switches to tab 2 and passes TASK_APPOINT_COIN_ID.
        val coverFragmentManager = if (activity is ActivityBase) {
            activity.coverFragmentManager
        } else {
            null
        }
        val shelfFragment = coverFragmentManager?.getFragmentByIndex(0)
        (shelfFragment as? MainTabFragment)?.setTabPosition(2, null, null, true, true, TASK_APPOINT_COIN_ID)
    }

    private fun log(message: String) {
        LOG.D(TAG, "【预约领金币】$message")
    }

    /**
     * 点击事件
     * @param type 弹窗类型 0 新增预约奖励(含立即预约和关闭按钮)  1 预约奖励待领取(含立即领取和关闭按钮)
     * @param button 点击的按钮 0 主按钮( 立即领取/立即预约 ) 1 关闭按钮
     */
    private fun onClickEvent(type: Int = 0, button: Int = 0) {
        // Sends a "click_window" event with the window name, a cash label when reward_type is 1
        // (otherwise coin), the amount, and the button label.
        try {
            if (appointCoinBean == null) {
                return
            }
            val jsonObj = JSONObject()
            jsonObj.put("window_name", if (type == 0) "新增预约奖励" else "预约奖励待领取")
            jsonObj.put(
                "reward_type",
                if (appointCoinBean != null && appointCoinBean?.detail_list != null && appointCoinBean?.detail_list?.reward_type == 1)
                    "现金"
                else "金币"
            )
            jsonObj.put("reward_amount", appointCoinBean?.detail_list?.reward_amount)
            jsonObj.put(
                "content",
                if (button == 0) (if (type == 0) "立即预约" else "立即领取") else "关闭"
            )
            MineRely.sensorsTrack("click_window", jsonObj)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same fields as the click event, minus the button label, sent as "pop_window".
     */
    private fun onShowEvent(type: Int = 0) {
        try {
            if (appointCoinBean == null) {
                return
            }
            val jsonObj = JSONObject()
            jsonObj.put("window_name", if (type == 0) "新增预约奖励" else "预约奖励待领取")
            jsonObj.put(
                "reward_type",
                if (appointCoinBean != null && appointCoinBean?.detail_list != null && appointCoinBean?.detail_list?.reward_type == 1)
                    "现金"
                else "金币"
            )
            jsonObj.put("reward_amount", appointCoinBean?.detail_list?.reward_amount)
            MineRely.sensorsTrack("pop_window", jsonObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    private fun showDialog(data: AppointCoinBean?, activity: Activity) {
        if (!ABTestUtil.isDefaultGroupBt1()) {
            // 非ABTest版本1
            return
        }
        if (!isTodayFirstShow()) {
            return
        }

        if (NewUserDialogHelper.getInstance().clickState == 2) {
            return
        }
        if (appointDialog?.isShowing == true) {
            return
        }
        if (data == null) {
            return
        }
        if (data.done_status == 2) {
            return
        }
        val detailData = data.detail_list ?: return

        if (GlobalFieldRely.isShowNewUserLoginPrizeDialog) {
            return
        }

        // True only when the activity is ActivityBookShelf, the store tab is configured, and the
        // current child of the top MainTabFragment is a BookLibraryFragment.
        var isTabLibrary: Boolean = false
        if (activity is ActivityBookShelf && MainTabConfig.isStoreTab()) {
            if ((activity.coverFragmentManager.topFragment as? MainTabFragment)?.getCurrentFragment() is BookLibraryFragment) {
                isTabLibrary = true
            }
        }
        if (activity.isFinishing || !isTabLibrary) {
            return
        }

        // Views are inflated and the dialog is shown inside this UI-thread block; the gates above
        // have already passed.
        PluginRely.runOnUiThread {
            appointDialog?.dismiss()

            val layout = LayoutInflater.from(activity).inflate(R.layout.user_appoint_coin_dialog, null)
            val topPic: ImageView = layout.findViewById(R.id.topPic)
            val close: ImageView = layout.findViewById(R.id.close)
            val title: TextView = layout.findViewById(R.id.title)
            val tip: TextView = layout.findViewById(R.id.tip)
            val money: TextView = layout.findViewById(R.id.money)
            val unit: TextView = layout.findViewById(R.id.unit)
            val confirm: TextView = layout.findViewById(R.id.confirm)
            // The dialog is built on PluginRely.getCurrActivity(), not on the activity parameter,
            // and with setCancelable(false).
            appointDialog = ZYDialog.newDialog(PluginRely.getCurrActivity())
                .setTheme(R.style.commDialogStyle)
                .setWindowFormat(-3)
                .setGravity(Gravity.CENTER)
                .setTransparent(true)
                .setBackgroundResource(R.color.transparent)
                .setContent(layout)
                .setCancelable(false)
                .create()

            try {
                close.setOnClickListener {
                    // The reported type is 1 when both reward_status and done_status are 1,
                    // otherwise 0; the previous-day check is not part of this test.
                    onClickEvent(
                        if (detailData.reward_status == 1 && detailData.done_status == 1) 1 else 0,
                        1
                    )
                    onAppointDialogDismiss?.onDismiss()
                    appointDialog?.dismiss()
                }
                confirm.setOnClickListener {
                    onClickEvent(
                        if (detailData.reward_status == 1 && detailData.done_status == 1) 1 else 0,
                        0
                    )
                    appointDialog?.dismiss()
                    // The dialog is dismissed first, then the welfare tab is opened on the
                    // activity passed to showDialog.
                    jumpToWelfare(activity)
                }
                val isPreviousDay = isPreviousDay(
                    detailData.appointment_time,
                    System.currentTimeMillis()
                ) // 判断预约时间是否是前一天
                // Claim layout: both statuses are 1, the appointment time is set, and it falls on
                // the day before now. An appointment made last evening and checked this morning
                // lands here. One made earlier today fails the day test and falls through to the
                // next branch.
                if (detailData.reward_status == 1 && detailData.done_status == 1 &&
                    detailData.appointment_time != 0L && isPreviousDay
                ) {
                    topPic.setImageResource(if (detailData.reward_type == 1) R.drawable.ic_get_redpakeage else R.drawable.ic_get_coin)
                    title.text = "你预约的奖励待领取"
                    tip.visibility = View.GONE
                    money.text = detailData.reward_amount.toString()
                    unit.text = if (detailData.reward_type == 1) "元" else "金币"
                    confirm.text = "立即领取"
                    log("show dialog  立即领取")
                    onShowEvent(1)
                    appointDialog?.show()
                    log("show dialog")
                    // 记录弹窗日期
                    val login_name = PluginRely.getUserName()
                    SPHelperTemp.getInstance()
                        .setString(login_name + "sp_key_appoint_coin_dialog_date", ShelfSignHelper.getTodayDate())
                } else if (detailData.apply_status != 2 && detailData.done_status == 1) {
                    topPic.setImageResource(if (detailData.reward_type == 1) R.drawable.ic_get_redpakeage else R.drawable.ic_get_coin)
                    title.text = "恭喜获得新礼包"
                    tip.text = "今日预约，明日领奖"
                    tip.visibility = View.VISIBLE
                    money.text = detailData.reward_amount.toString()
                    unit.text = if (detailData.reward_type == 1) "元" else "金币"
                    confirm.text = "立即预约"
                    log("show dialog  立即预约")
                    onShowEvent(0)
                    appointDialog?.show()
                    log("show dialog")
                    // 记录弹窗日期
                    val login_name = PluginRely.getUserName()
                    SPHelperTemp.getInstance()
                        .setString(login_name + "sp_key_appoint_coin_dialog_date", ShelfSignHelper.getTodayDate())
                } else {
                    // Nothing is shown and no date is saved.
                    log("show dialog  goto  else branch")
                }
            } catch (e: java.lang.Exception) {
                log(e.toString())
            }
        }
    }

    /**
     * 获取预约数据
     */
    fun getAppointCoinInfo() {
        // Uses the same login, AB-group and daily-limit gates as showAppointDialog, so no request
        // is sent once today's dialog has appeared.
        if (!PluginRely.isLoginSuccess()) {
            return
        }

        if (!ABTestUtil.isDefaultGroupBt1()) {
            return
        }

        if (!isTodayFirstShow()) {
            return
        }

        val request = HttpChannel()
        request.setOnHttpEventListener { _, event, msg ->
            log(msg.toString())
            // Event codes other than 0 and 5 are ignored, and the cached record stays as it was.
            when (event) {
                // 请求失败
                0 -> {
                    log("EVENT_ON_ERROR")
                    appointCoinBean = null
                }
                // 请求完成，msg 为返回内容
                5 -> {
                    if (!StringUtil.isEmpty(msg as String)) {
                        try {
                            val json = JSON.parseObject(msg)
                            val code: Int? = json.getInteger("code")
                            val tip: String? = json.getString("msg")
                            val body: String = json.getString("body")
                            log(body)
                            if (code == null || code != 0) {
                                appointCoinBean = null
                            } else {
                                // A non-JSON body keeps the previous cache and shows nothing.
                                if (!TextUtils.isEmpty(body) && Util.isJson(body)) {
                                    val data: AppointCoinBean? = JSON.parseObject(body, AppointCoinBean::class.java)
                                    appointCoinBean = data

                                    // Shows only after showAppointDialog has set the flag. It uses
                                    // the activity that is current when the response arrives,
                                    // which may differ from the one current at request time.
                                    if (readyShowDialog) {
                                        val activity: Activity = PluginRely.getCurrActivity()
                                        showDialog(appointCoinBean, activity)
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        appointCoinBean = null
                    }
                }
            }
        }

        try {
            val params = HashMap<String, String>()
            val login_name = PluginRely.getUserName()
            params["usr"] = login_name
            var url = PluginRely.appendURLParam(URL.URL_USER_APPOINT_COIN_INFO)
            // The request URL is built from the signed params, with "usr" passed to
            // Util.getUrledParamStr, and appended after "&".
            BaseAccountHandler.signWithUrl(url, params)
            url = url + "&" + Util.getUrledParamStr(params, "usr")
            // The response comes back through the listener above, so the dialog is shown from
            // there and not from this method.
            request.getUrlString(url)

            log("请求链接 ： $url")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取弹窗
     */
    fun getAppointDialog(): Dialog? {
        // Null until the first dialog is built; afterwards it may hold a dismissed dialog.
        return appointDialog
    }

    /**
     * 主动显示弹窗
     */
    fun showAppointDialog(context: Context) {
        if (!PluginRely.isLoginSuccess()) {
            return
        }
        if (!ABTestUtil.isDefaultGroupBt1()) {
            // 非ABTest版本1
            return
        }
        if (!isTodayFirstShow()) {
            return
        }
        if (appointDialog?.isShowing == true) {
            return
        }
        // Must be set before fetching, because the response handler shows the dialog only when
        // this flag is true.
        readyShowDialog = true

        // With no cached record, the dialog appears later from the HTTP callback, if at all.
        if (appointCoinBean == null) {
            getAppointCoinInfo()
        } else {
            // 跨天需要刷新网络数据
            if (isTodayFirstShow() && TimeUtils.getDateStrNow() != appointCoinBean?.detail_list?.days) {
                getAppointCoinInfo()
                return
            }
            // The cached record is current for today, so the dialog is shown at once on the
            // current activity.
            val activity: Activity = PluginRely.getCurrActivity()
            showDialog(appointCoinBean, activity)
        }
    }
}
