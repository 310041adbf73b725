package com.torbedor.iReader.ui.view.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A small dialog telling the user a cash reward was paid: the title, then the amount with its
 * unit. A tap anywhere closes it. iconRes, when not 0, is shown above the title.
 */
class CashRewardDialog(
    context: Context,
    private val title: String?,
    private val amount: String?,
    private val iconRes: Int,
    private val unit: String?,
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        // 24dp padding and 12dp corners, converted to pixels.
        val padding = (24 * density).toInt()
        root.setPadding(padding, padding, padding, padding)
        root.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 12 * density
        }
        // 0 means no icon.
        if (iconRes != 0) {
            root.addView(android.widget.ImageView(context).apply { setImageResource(iconRes) })
        }
        root.addView(TextView(context).apply {
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(Color.parseColor("#222222"))
            gravity = Gravity.CENTER
        })
        root.addView(TextView(context).apply {
            // A null amount or unit shows as nothing. E.g. "5" with a null unit shows "5".
            text = "${amount ?: ""}${unit ?: ""}"
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32f)
            setTextColor(Color.parseColor("#FF5A3C"))
            gravity = Gravity.CENTER
        })
        // A tap on the content closes it; setCanceledOnTouchOutside covers taps outside.
        root.setOnClickListener { dismiss() }
        setContentView(root)
        // A clear window background lets only the rounded white panel show.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
    }
}
