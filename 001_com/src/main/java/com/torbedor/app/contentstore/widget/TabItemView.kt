package com.torbedor.app.contentstore.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.torbedor.utils.extension.dpToPx

/**
 * One channel tab of the content store's navigator: its title, bold and dark when selected,
 * plain and grey otherwise.
 */
class TabItemView(
    context: Context,
    title: String,
    isSelected: Boolean = false,
) : AppCompatTextView(context), IPagerTitleView {

    init {
        text = title
        gravity = Gravity.CENTER
        // 12dp on both sides, none above or below.
        val padH = 12.dpToPx().toInt()
        setPadding(padH, 0, padH, 0)
        // Sets the first look now, since selection callbacks come only later.
        updateStyle(isSelected)
    }

    private fun updateStyle(selected: Boolean) {
        setTextColor(if (selected) Color.parseColor("#222222") else Color.parseColor("#888888"))
        setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        // The textSize setter takes scaled pixels: 17sp selected, 15sp otherwise.
        textSize = if (selected) 17f else 15f
    }

    override fun onSelected(index: Int, totalCount: Int) {
        updateStyle(true)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        updateStyle(false)
    }

    /**
     * No gradual change while swiping; the style switches only in onSelected and onDeselected.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }
}
