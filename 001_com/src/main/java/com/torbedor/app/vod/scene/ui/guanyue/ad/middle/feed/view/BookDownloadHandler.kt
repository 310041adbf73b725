package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torbedor.iReader.tools.Util

/**
 * Builds the small label that is laid over an ad page (the caller places and tags it). The label
 * shows the text it is given; with no text there is nothing to show and no view is made.
 */
class BookDownloadHandler {

    fun createView(parent: ViewGroup, text: String?): View? {
        if (text.isNullOrEmpty()) return null
        // The label gets 8 dp of padding at the sides and 4 dp at the top and bottom.
        val padding = Util.dipToPixel2(8)
        return TextView(parent.context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding(padding, padding / 2, padding, padding / 2)
            background = GradientDrawable().apply {
                // Translucent black with alpha 0x99 of 0xFF, about 60%, so the ad shows through
                // behind the white text.
                setColor(Color.parseColor("#99000000"))
                cornerRadius = Util.dipToPixel2(12).toFloat()
            }
        }
    }
}
