/*
 * Shows the episode's play name as one ellipsized line near the bottom of the constraint root. Its
 * visibility follows ImmerseBlock.isImmerse(), which is checked at creation, on
 * "immerse_state_change" and on a true "video_view_bind". A true "view_holder_bind" sets the name
 * text and posts a width adjustment that fixes the width from the screen size.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.utils.ScreenUtils
import com.torbedor.utils.extension.getDp
import app.ixdatra.IxdaTraDetail

class NameBlock : Block() {


    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // The name is hidden (GONE) while immersive mode is on.
        val visible = !ImmerseBlock.isImmerse()
        getView()?.visibility = if (visible) View.VISIBLE else View.GONE
        // The event's value is ignored; every handler re-reads ImmerseBlock.isImmerse() instead.
        getObservable("immerse_state_change", Boolean::class.java).subscribe { onImmerseStateChanged(it) }
        getObservable("view_holder_bind", Boolean::class.java).subscribe { onViewHolderBound(it) }
        getObservable("video_view_bind", Boolean::class.java).subscribe { onVideoViewBound(it) }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return TextView(parent?.context).apply {
            setTextSize(18f)
            text = "团宠千金的马甲又被扒了"
            setTextColor(Color.parseColor("#ffffff"))
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Anchored to the start, end and bottom of constraint_root, with a 64 bottom, 16
                // left and 72 right margin.
                startToStart = R.id.constraint_root
                bottomToBottom = R.id.constraint_root
                endToEnd = R.id.constraint_root
                bottomMargin = 64.getDp().toInt()
                leftMargin = 16.getDp().toInt()
                rightMargin = 72.getDp().toInt()
            }
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * Sets the text immediately, while the width change is posted to run after the current message
     * on the view's queue.
     */
    private fun updateNameText() {
        getView()?.post {
            adjustWidth()
        }
        val item = getData(IxdaTraDetail.EpisodeItem::class.java)
        (getView() as? TextView)?.text = item?.playName
    }

    /**
     * For example, if 16.getDp() gives 48 and 72.getDp() gives 216, a 1080-wide screen gets a
     * width of 1080 - 48 - 216 = 816. This fixed width lets the END ellipsis cut a long name.
     */
    private fun adjustWidth() {
        val params = getView()?.layoutParams as? ConstraintLayout.LayoutParams
        if (params != null) {
            // Screen width minus the start and end margins
            val width = ScreenUtils.getScreenWidth(getContext()?.applicationContext)
            val maxem = width - 16.getDp().toInt()
            params.width = maxem - 72.getDp().toInt()
        }
        getView()?.layoutParams = params
    }

    private fun onImmerseStateChanged(immerse: Boolean?) {
        val visible = !ImmerseBlock.isImmerse()
        getView()?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A false status leaves visibility unchanged.
     */
    private fun onVideoViewBound(status: Boolean) {
        if (status) {
            val visible = !ImmerseBlock.isImmerse()
            getView()?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * A false bind leaves the previous name in place.
     */
    private fun onViewHolderBound(isBind: Boolean) {
        if (isBind) {
            updateNameText()
        }
    }
}
