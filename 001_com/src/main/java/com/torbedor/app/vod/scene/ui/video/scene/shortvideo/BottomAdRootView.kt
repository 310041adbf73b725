package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The holder of the banner ad under the short drama player. A horizontal drag that starts on the
 * banner is handed to the player as a seek (when the listener allows it), instead of reaching the
 * ad; taps still go to the ad.
 */
class BottomAdRootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface SeekSlideListener {
        /** Whether drags may seek now. */
        fun isEnable(): Boolean

        /** A touch event of a seek drag. */
        fun onSeekSlide(ev: MotionEvent)
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: SeekSlideListener? = null
    private var downX = 0f
    private var downY = 0f
    private var sliding = false
    private var showing = false

    fun setSeekSlideListener(listener: SeekSlideListener?) {
        this.listener = listener
    }

    /** The banner is on screen (a page was selected). */
    fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val l = listener
        // Without a listener, while the banner is hidden, or while the listener refuses, touches
        // pass as in a plain FrameLayout.
        if (l == null || !showing || !l.isEnable()) {
            return super.onInterceptTouchEvent(ev)
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                sliding = false
                // The down is sent to the listener before any drag is known, so a seek that
                // follows starts from the finger's first point.
                l.onSeekSlide(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag starts only once horizontal travel passes the touch slop and exceeds
                // vertical travel; taps and vertical swipes stay with the ad.
                if (!sliding && abs(ev.x - downX) > touchSlop && abs(ev.x - downX) > abs(ev.y - downY)) {
                    sliding = true
                }
            }
        }
        // Returning true takes the gesture from the ad: the child gets a cancel, and later events
        // come to onTouchEvent.
        return sliding || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (sliding) {
            listener?.onSeekSlide(event)
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                // Reset on up or cancel so the next gesture starts unclaimed.
                sliding = false
            }
            return true
        }
        return super.onTouchEvent(event)
    }
}
