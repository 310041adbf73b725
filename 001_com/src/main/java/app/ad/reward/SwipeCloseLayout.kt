/*
 * A transparent overlay that consumes every touch in its area and always returns true. On
 * ACTION_DOWN it records the raw Y and forwards the event to the parent's first child. On
 * ACTION_UP, a vertical move of more than 100 pixels tells the listener the direction and finishes
 * the hosting Activity without animation; a shorter move forwards the up event instead. Move and
 * cancel events are consumed and never forwarded, and a separate id-to-View cache serves lookups.
 */
package app.ad.reward

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import kotlin.math.abs

/**
 * 透明覆盖布局：上下滑动超过阈值时关闭所在的Activity，其余按下/抬起事件转发给父布局的第一个子View
 */
class SwipeCloseLayout(context: Context) : RelativeLayout(context) {
    // 定义监听器接口
    interface OnCloseListener {
        fun onClose(direction: Boolean)
    }

    var cachedViews: MutableMap<Int, View> = mutableMapOf() // 缓存view
    private var closeListener: OnCloseListener? = null
    /**
     * This is set only on ACTION_DOWN, so an up event without a down measures from the last stored
     * value.
     */
    private var downY = 0f

    /**
     * The threshold is in raw pixels, not dp, so the physical distance needed depends on screen
     * density.
     */
    private val swipeThreshold = 100 // 定义滑动阈值

    // 设置关闭监听器
    fun setCloseListener(listener: OnCloseListener) {
        closeListener = listener
    }

    companion object {
        // 通知监听器并无动画地关闭Activity
        private fun closeActivity(swipeLayout: SwipeCloseLayout, isNext: Boolean) {
            // The listener is told before finish, so the controller has the direction before the
            // Activity goes away.
            swipeLayout.closeListener?.onClose(isNext)
            (swipeLayout.context as? Activity)?.finish()
            (swipeLayout.context as? Activity)?.overridePendingTransition(0, 0)
        }
    }

    // 在下一帧关闭页面，isNext 为 true 表示向上滑动
    private fun close(isNext: Boolean = true) {
        // Posting defers the close until the current touch dispatch has finished.
        post { closeActivity(this, isNext) }
    }

    // 处理触摸事件
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                getTargetView()?.dispatchTouchEvent(event) // 分发给父布局中的第一个子View
            }
            MotionEvent.ACTION_UP -> {
                // A down at 800 and an up at 650 give -150, which passes the threshold and is
                // negative, so close(true) reports an upward swipe.
                val deltaY = event.rawY - downY
                if (abs(deltaY) > swipeThreshold) {
                    // 关闭页面
                    close(deltaY < 0)
                } else {
                    getTargetView()?.dispatchTouchEvent(event) // 分发给父布局中的第一个子View
                }
            }
        }
        return true
    }

    // 获取父布局中的第一个子View
    private fun getTargetView(): View? {
        // The cast throws if the overlay has no parent. Index 0 is the first child added to the
        // parent, not this overlay when the overlay was added later.
        return (parent as ViewGroup).getChildAt(0)
    }

    // 清理缓存
    fun clearCachedViews() {
        cachedViews.clear()
    }

    // 查找 View，只缓存找到的结果
    fun findCachedView(id: Int): View? {
        var view = cachedViews[id]
        if (view == null) {
            // Misses are not cached, so an absent id is searched again on every call.
            view = findViewById(id)
            if (view != null) {
                cachedViews[id] = view
            }
        }
        return view
    }
}
