/*
 * Shows a rounded coin notice with an icon, a "+N" amount, a unit and a description. Setting
 * mCoinNum rewrites the amount. Night-mode changes come in through onNightChanged, which sets
 * isNightMode, and its observer recolours the background, icon and texts.
 */
package com.torbedor.iReader.ui.view.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import kotlin.properties.Delegates

@SuppressLint("SetTextI18n")
class CenterNotifyView (mContext: Context): ConstraintLayout(mContext), GlobalObserver.NightChangeObserver {

    /**
     * Only the new value is shown, with a "+" in front, so 5 becomes "+5"; the text is not set
     * until the first assignment.
     */
    var mCoinNum : Int by Delegates.observable(0) { mExpProperty, oldValue, newValue ->
        coinNumTextView.text = "+${newValue}"
    }

    /**
     * Starts from the current plugin night setting; every assignment, even of the same value,
     * calls refreshColors.
     */
    var isNightMode by Delegates.observable(PluginRely.getEnableNight()) { prop, oldValue, newValue ->
        refreshColors()
    }
    private val coinNumTextView: TextView by lazy {
        findViewById<TextView>(R.id.Id_tv_coin_num)!!
    }

    private val coinImageView : ImageView by lazy {
        findViewById<ImageView>(R.id.Id_iv_coin)!!
    }
    private val coinUnitTextView : TextView by lazy {
        findViewById<TextView>(R.id.Id_tv_coin_unit)!!
    }
    private val coinDesTextView : TextView by lazy {
        findViewById<TextView>(R.id.Id_tv_coin_des)!!
    }

    /**
     * Inflation has to come before refreshColors, because the lazy view lookups assert that the
     * child views exist.
     */
    init {
        inflate(mContext,R.layout.center_tips_layout,this)
        refreshColors()
    }

    private fun refreshColors() {
        background = Util.getShapeRoundBg(0,0,Util.dipToPixel4(8f),if(isNightMode) -0xcccccd else 0xCC000000.toInt())
        coinImageView.setImageResource(if(isNightMode) R.drawable.ic_push_coin_night else R.drawable.ic_push_coin_day)
        val selectColor = if(isNightMode) -0x727273 else -0x1
        coinDesTextView.setTextColor(selectColor)
        coinUnitTextView.setTextColor(selectColor)
        coinNumTextView.setTextColor(selectColor)
    }
    override fun onNightChanged() {
        isNightMode = PluginRely.getEnableNight()
    }
}
