/*
 * Builds the top back-button strip for the short-video scene and a leave-confirm dialog.
 * onCreateView draws a masked strip with an inset back icon, and tapping the icon publishes
 * "back_click" under "on_click". dialogshow shows a dialog whose two buttons publish a
 * "cancel_dialog_click" event that differs only by position, and the positive button also clears
 * the follow state of the stored episode item.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.InsetDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import dialog.BackCollectDialog
import dialog.DialogListeners
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.setFollowState
import app.ixdatra.IxdaTraDetail
import com.torbedor.utils.extension.getDp

open class BackBlock : Block() {

    fun dialogshow(context: Context) {
        BackCollectDialog(context).apply {
            setButtonClickListener(object : DialogListeners.ButtonClickListener {
                override fun onCancelClick() {
                    putData("on_click_extra", ClickExtraEvent("cancel_dialog_click", mutableMapOf(
                        "position" to "negative",
                    )))
                }

                override fun onSureClick() {
                    putData("on_click_extra", ClickExtraEvent("cancel_dialog_click", mutableMapOf(
                        "position" to "positive",
                    )))
                    // Runs only on the positive button; if getData finds no EpisodeItem, the ?.
                    // call skips the follow-state update.
                    getData(IxdaTraDetail.EpisodeItem::class.java)?.setFollowState(false)
                }
            })
        }.show()
    }

    /**
     * Returns a fresh dialog with no button listener, unlike dialogshow, so the caller must attach
     * listeners and call show itself.
     */
    fun getBackCollectDialog(context: Context): BackCollectDialog {
        return BackCollectDialog(context)
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // parent is force-unwrapped, so a null parent throws here before any view is built.
        val layout = FrameLayout(parent!!.context)
        val height = 100.getDp()
        layout.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, height.toInt())
        layout.background = context?.getDrawable(R.drawable.top_mask_layer)
        val contentView = ImageView(parent.context)
        val drawable = context?.getDrawable(R.drawable.back_player)
        // If context is null or the drawable lookup returns null, the icon gets no background.
        drawable?.let { dr ->
            val drawable = InsetDrawable(
                dr,
                5f.getDp().toInt(),
                5f.getDp().toInt(),
                5f.getDp().toInt(),
                5f.getDp().toInt()
            )
            contentView.background = drawable
        }

        // A 5 dp inset on each side of this 34 dp box leaves 34 - 5 - 5 = 24 dp for the icon
        // image.
        val size = 34f.getDp().toInt()
        val parames = FrameLayout.LayoutParams(size, size)
        parames.leftMargin = 15.getDp().toInt()
        parames.topMargin = 11.getDp().toInt()
        contentView.layoutParams = parames
        layout.addView(contentView)
        contentView.setOnClickListener {
            putData("on_click", "back_click")
            // Records the click after the event is published, for every tap.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        return layout

    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onViewCreated() {
        super.onViewCreated()
    }
}
