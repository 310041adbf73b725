/*
 * Builds a collect button for a short-video page: a 48dp frame holding a Lottie icon, stacked
 * above a white count label. A tap publishes "on_click" with the value "collect_click" through the
 * shared data. Each true "video_view_bind" event redraws the icon and count from the current
 * EpisodeItem. playCollectAnimation plays the Lottie clip, enlarges the icon while it runs, and
 * then leaves the collected drawable in place.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import app.ixdatra.IxdaTraDetail

import com.airbnb.lottie.LottieAnimationView
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.formatFollowCount
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isFollowed
import dialog.ActionDialog
import dialog.DialogListeners
import com.torbedor.utils.extension.dpToPx

class CollectBlock : LoginBlock() {

    /**
     * Both views are created in onCreateView and are null before it runs, so every later use goes
     * through a safe call.
     */
    var countView: TextView? = null
    var animationView: LottieAnimationView? = null

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Stores this block in the shared data before wiring listeners. The click itself only
        // publishes a value and changes no state here.
        putData(this).let {
            view?.setOnClickListener { reportCollectClick() }
            // Only a true value triggers a refresh. False or null events are ignored.
            getObservable("video_view_bind", Boolean::class.java).subscribe {
                if (it == true) refreshCollectState()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        val containerView = LinearLayout(parent!!.getContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(20).toInt()
                gravity = Gravity.CENTER_HORIZONTAL
            }
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val iconContainerView = FrameLayout(parent.getContext()).apply {
            layoutParams = LinearLayout.LayoutParams(dpToPx(48).toInt(), dpToPx(48).toInt())
        }
        containerView.addView(iconContainerView)

        // The fixed 48dp frame leaves room for the icon to grow from 36dp to 42dp during the
        // animation without resizing the column.
        animationView = LottieAnimationView(parent.getContext()).apply {
            layoutParams = FrameLayout.LayoutParams(dpToPx(36).toInt(), dpToPx(36).toInt()).apply {
                gravity = Gravity.CENTER
            }
        }
        iconContainerView.addView(animationView)

        countView = TextView(parent.getContext()).apply {
            setShadowLayer(4f, 0f, 0f, Color.parseColor("#3f000000"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        countView?.setTextColor(Color.parseColor("#ffffff"))
        countView?.setTextSize(12f)
        countView?.setText("1111111")
        containerView.addView(countView)
        return containerView
    }

    fun reportCollectClick() {
        putData("on_click", "collect_click")
    }

    fun playCollectAnimation() {
        animationView?.visibility = View.VISIBLE
        animationView?.setImageAssetsFolder("images")
        animationView?.repeatCount = 0
        animationView?.setAnimation(R.raw.lottie_collect_anim)
        animationView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                setIconSize(42)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                setIconSize(36)
                animationView?.setImageResource(R.drawable.colleted)
            }
        })
        animationView?.playAnimation()
        // The count is updated as soon as playback starts, not at its end, from whatever
        // EpisodeItem the shared data holds at that moment.
        countView?.text =
            getData(IxdaTraDetail.EpisodeItem::class.java).formatFollowCount()
    }

    fun refreshCollectState() {
        // Resets the size first, so an icon left at 42dp by an interrupted animation returns to
        // 36dp.
        setIconSize(36)
        val episodeItem = getData(IxdaTraDetail.EpisodeItem::class.java)
        // A missing EpisodeItem is drawn the same way as an unfollowed one.
        if (episodeItem != null && episodeItem.isFollowed()) {
            animationView?.setImageResource(R.drawable.colleted)
        } else {
            animationView?.setImageResource(R.drawable.collect)
        }
        countView?.text =
            getData(IxdaTraDetail.EpisodeItem::class.java).formatFollowCount()
    }

    /**
     * Converts dp to pixels and skips any work when the width already matches. For example,
     * setIconSize(36) called right after onCreateView returns early, because the view was created
     * at 36dp.
     */
    fun setIconSize(dp: Int) {
        val size = dpToPx(dp).toInt()
        if (animationView?.layoutParams?.width == size) return
        animationView?.layoutParams?.width = size
        animationView?.layoutParams?.height = size
        // Reassigning the same params object makes the view request a new layout. Changing only
        // its width and height fields would not resize it on screen.
        animationView?.layoutParams = animationView?.layoutParams
    }

    /**
     * Login changes do not alter anything this block shows.
     */
    override fun onLoginStateChanged(isLogin: Boolean) {
    }

    fun showActionDialog(onButtonClick: DialogListeners.ButtonClickListener) {
        // Does nothing when the block has no context.
        context?.let {
            val dialog = ActionDialog(it)
            dialog.setButtonClickListener(onButtonClick)
            dialog.show()
        }
    }
}
