/*
 * Shows and dismisses a full-screen reward ad between short-video items. runShowOnUiThread sends
 * the show command through AdProxy and then waits for a resumed Activity that ActivityHook
 * accepts. It adds a SwipeCloseLayout and a tagged BookDownloadHandler view to that Activity's
 * content, and marks the ad active. Callers must pass each new feed position to updatePosition, so
 * that dismissReward can choose whether to scroll the ShortVideoPageView forward or back. A swipe
 * direction reported by the overlay overrides that choice, and dismissReward then sends the close
 * command on the UI thread.
 */
package app.ad.reward

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.ad.api.AdProxy
import com.torbedor.ad.api.Callback
import com.torbedor.app.hook.ActivityHook
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.view.BookDownloadHandler
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.tools.LOG
import com.torbedor.utils.HandlerUtil
import com.torbedor.iReader.tools.Util
import org.json.JSONException
import app.ad.command.AdCommands

//广告控制器
class RewardViewController {
    /**
     * If this is null, dismissReward skips the scroll but still sends the close command.
     */
    var shortVideoView: ShortVideoPageView? = null
    var currentPosition = 0//实时记录新的position
    private var active = false//大广告是否显示
    private var visibleOverride: Boolean? = null//滑动关闭时记录的方向，为空时按位置变化判断
    /**
     * It starts at -1 and takes the old currentPosition on each updatePosition call; positions 3
     * then 4 leave it at 3 with current at 4.
     */
    private var previousPosition = -1//在updatePosition时记录旧的currentPosition给previousPosition

    private val tagKey = 375136672
    private val tagValue = "RewardSelfView"

    /**
     * It records the overlay's swipe direction (true when the swipe is upward), so that
     * dismissReward uses it instead of comparing positions.
     */
    private val closeListener = object : SwipeCloseLayout.OnCloseListener {
        override fun onClose(direction: Boolean) {
            visibleOverride = direction
        }
    }

    //注册生命周期回调，在目标Activity恢复时添加滑动关闭布局
    private fun registerLifecycleCallbacks() {
        // A new callback is registered on each show. It removes itself after the first matching
        // resume, or when any Activity is destroyed.
        IreaderApplication.getInstance().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {
                val path = activity::class.java.canonicalName
                // Other Activities are ignored and the callback stays registered.
                if (ActivityHook.isHookPath(path)){
                    //添加透明的滑动关闭布局，拦截触摸事件
                    val swipeLayout = SwipeCloseLayout(activity).apply {
                            //设置关闭监听器
                            setCloseListener(closeListener)
                            layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                            setBackgroundColor(Color.parseColor("#00000000"))
                        }
                    // If the content view is not a FrameLayout, no views are added, but active is
                    // still set below.
                    val contentView = activity.window.decorView.findViewById<View>(android.R.id.content)
                    // 将 SwipeCloseLayout 添加到内容区域
                    (contentView as? FrameLayout)?.addView(swipeLayout)

                    // This is set even when nothing was added, so a later dismissReward will still
                    // scroll and send the close command.
                    active = true

                    //在内容区域右下角添加视图并打上标记
                    try {
                        (contentView as? FrameLayout)?.let { layout ->
                            val bookDownload = BookDownloadHandler()
                            // A null result skips both adding and tagging.
                            val view = bookDownload.createView(contentView as ViewGroup, "")
                            view?.let {
                                val lp = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                                )
                                lp.gravity = Gravity.RIGHT or Gravity.BOTTOM
                                lp.rightMargin = Util.dipToPixel2(10)
                                lp.bottomMargin = Util.dipToPixel2(44)
                                // This view is added after the overlay, so it draws above it and
                                // gets touches in its own area first.
                                layout.addView(it, lp)
                                // Marks this view and all of its descendants with tagKey and
                                // tagValue.
                                tagViews(it)
                            }
                        }
                    } catch (tr: Throwable) {
                        // Errors here are only logged, and the unregistration below still runs.
                        LOG.e(tr)
                    }

                    // Unregistering here stops a later resume of the same Activity from adding a
                    // second overlay.
                    IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(this)
                }
            }


            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(this)
            }
        })
    }

    // 在主线程发送大广告展示命令并注册生命周期回调
    fun runShowOnUiThread() {
        HandlerUtil.runOnUiThread {
            sendRewardShow(this@RewardViewController)
        }
    }

    /**大广告展示命令*/
    private fun buildRewardShowBundle(): Bundle {
        // The show and close bundles differ only in the command string stored under
        // transactCommand.
        val bundle = Bundle()
        try {
            bundle.putString(AdCommands.transactCommand, AdCommands.REWARD_VIDEO_COMMAND)//广告命令
        } catch (e: JSONException) {
        }
        return bundle
    }

    /**大广告关闭命令*/
    private fun buildRewardCloseBundle(): Bundle {
        val bundle = Bundle()
        try {
            bundle.putString(AdCommands.transactCommand, AdCommands.REWARD_VIDEO_CLOSE_COMMAND)//广告命令
        } catch (e: JSONException) {
        }
        return bundle
    }

    companion object {
        private fun sendRewardShow(controller: RewardViewController) {
            // The reply is ignored. The lifecycle callback is registered right after this call
            // returns, without waiting for any reply.
            AdProxy.transact(controller.buildRewardShowBundle(), object : Callback{
                override fun onReply(reply: Bundle?, vararg result: Any?) {
                }
            })
            controller.registerLifecycleCallbacks()
        }

        private fun sendRewardClose(controller: RewardViewController) {
            // No callback is passed, so nothing waits for the close reply.
            AdProxy.transact(controller.buildRewardCloseBundle(), null)
        }
    }


    /**
     * 关闭大广告：按滑动方向（未滑动时按位置变化）切到下一个或上一个条目，再发送关闭命令
     */
    fun dismissReward() {
        // Only the first call after a show does anything; repeated calls return here.
        if (!active) {
            return
        }
        active = false
        // With no swipe recorded, going from position 2 to 5 gives true and scrolls forward. Going
        // from 5 to 2, or staying at equal positions, gives false and scrolls back.
        val visible = visibleOverride ?: (previousPosition < currentPosition)
        if (visible) {
            shortVideoView?.scrollToNext()
        } else {
            shortVideoView?.scrollToPrevious()
        }
        // Clearing it makes the next dismiss fall back to comparing positions unless a new swipe
        // is reported.
        visibleOverride = null
        HandlerUtil.runOnUiThread {
            sendRewardClose(this)
        }
    }

    //记录上一个位置并更新当前位置
    fun updatePosition(position: Int) {
        // The old value must be saved before it is overwritten, or dismissReward would compare a
        // position with itself.
        previousPosition = currentPosition
        currentPosition = position
    }

    // 添加标记，设置 tag 的通用方法
    fun tagViews(view: View) {
        collectViews(view).forEach { it.setTag(tagKey, tagValue) }
    }

    // 收集 View 的通用方法
    private fun collectViews(view: View): MutableList<View> {
        val views = mutableListOf<View>()
        views.add(view)
        if (view is ViewGroup) {
            // Views are collected depth-first with parents before children, so a group holding A,
            // which holds B, yields the group, A, then B.
            collectChildViews(view, views)
        }
        return views
    }

    // 递归收集子 View
    private fun collectChildViews(viewGroup: ViewGroup, views: MutableList<View>) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            views.add(child)
            if (child is ViewGroup) {
                collectChildViews(child, views)
            }
        }
    }
}
