package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.app.view.block.Block
import com.torbedor.utils.extension.dpToPx

/**
 * The clear-screen switch of the player. The immerse state is one for all pages (it lives on the
 * companion): a click reports "immerse_click" under "on_click", flips the state, and publishes it
 * as "immerse_state_change" so the name and episode blocks hide or show. A scene may turn the
 * switch off for every page with setEnabled(false).
 */
class ImmerseBlock : Block() {

    companion object {
        /**
         * Companion state, so every page and instance shares one switch, and it outlives a reused
         * page.
         */
        private var immerse = false
        private var enabled = true

        @JvmStatic
        fun isImmerse(): Boolean = enabled && immerse

        @JvmStatic
        fun setEnabled(enable: Boolean) {
            enabled = enable
            if (!enable) {
                // Disabling also clears immerse, so enabling again starts in normal mode.
                immerse = false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return TextView(parent!!.context).apply {
            text = "清屏"
            setTextColor(Color.WHITE)
            textSize = 12f
            gravity = Gravity.CENTER
            val pad = 8.dpToPx().toInt()
            setPadding(pad, pad, pad, pad)
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = 12.dpToPx().toInt()
                bottomMargin = 60.dpToPx().toInt()
            }
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        putData(this)
        view?.setOnClickListener { toggle() }
        // Rechecked on each bind: after setEnabled, a page already shown changes only when it is
        // bound again.
        getObservable("view_holder_bind", Boolean::class.java).subscribe { updateVisibility() }
        updateVisibility()
    }

    private fun updateVisibility() {
        view?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    private fun toggle() {
        if (!enabled) {
            return
        }
        // The click is reported before the flip; the state is published after it, so subscribers
        // receive the new value.
        putData("on_click", "immerse_click")
        immerse = !immerse
        putData("immerse_state_change", immerse)
    }
}
