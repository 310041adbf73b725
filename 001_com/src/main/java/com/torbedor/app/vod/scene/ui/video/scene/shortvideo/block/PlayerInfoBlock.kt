/*
 * Provides the full-screen gesture layer of the playback page and turns touches into shared data
 * values that other blocks observe. onViewCreated registers the block by class, builds a
 * PlayerGestureHandler and maps its callbacks to "single_tap_event", to "double_tap_event" with
 * the tap coordinates, and to "long_press_event" set to true or false. The root view's touch
 * listener forwards touches to the handler, and "clear_screen" values switch the root between GONE
 * and VISIBLE. setBottomMargin lets other code push the content up with padding.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.audio.PlayerGestureHandler
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.app.vod.scene.R

/**
 * Overlay block that handles player gestures (single tap, double tap, long press)
 * and visibility control for the short-video single playback page.
 *
 * Access from other Blocks via `getData(PlayerInfoBlock::class.java)`.
 */
class PlayerInfoBlock : BlockGroup() {

    var gestureHelper: PlayerGestureHandler? = null

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        putData(this)

        gestureHelper = PlayerGestureHandler(context)

        gestureHelper?.setListener(object : PlayerGestureHandler.GestureCallback {
            override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
                putData("single_tap_event", true)
                return true
            }

            override fun onDoubleTap(event: MotionEvent?): Boolean {
                // Missing coordinates fall back to 0f, so a null event still posts a TapEvent at
                // the origin.
                putData("double_tap_event",
                    TapEvent(
                        event?.x ?: 0f, event?.y ?: 0f
                    ))
                return true
            }

            override fun onLongPress(event: MotionEvent?) {
                // A long press is published only when a VideoView with a controller is stored;
                // otherwise the gesture is dropped silently.
                val videoView = getData(VideoView::class.java) ?: return
                videoView.controller() ?: return
                putData("long_press_event", true)
            }

            override fun onGestureEvent(event: MotionEvent?): Boolean {
                val videoView = getData(VideoView::class.java) ?: return false
                videoView.controller() ?: return false
                // Every other gesture event clears the long-press flag under the same VideoView
                // and controller conditions, and reports itself handled.
                putData("long_press_event", false)
                return true
            }

            override fun onHorizontalScroll(): Boolean = false
        })

        // Observe clear screen events
        getObservable("clear_screen", Boolean::class.java).subscribe { clearScreen ->
            onClearScreen(clearScreen)
        }

        view?.setOnClickListener { onViewClick(it) }
        view?.setOnTouchListener { v, event ->
            gestureHelper?.handleTouchEvent(v, event)
            // Returning false lets the touch continue to the view's own handling, so the click
            // listener set above still fires after the gesture handler has seen the event.
            false
        }
    }

    @SensorsDataInstrumented
    private fun onViewClick(v: View) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun onClearScreen(clearScreen: Boolean) {
        if (clearScreen) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        val root = ConstraintLayout(parent!!.context)
        root.id = R.id.constraint_root
        root.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        return root
    }

    fun setBottomMargin(margin: Int) {
        // Sets bottom padding rather than a margin, and resets the other three sides to 0.
        view?.setPadding(0, 0, 0, margin)
    }
}
