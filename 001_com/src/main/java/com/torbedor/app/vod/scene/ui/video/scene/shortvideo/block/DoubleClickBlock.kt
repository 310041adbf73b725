/*
 * Handles double taps on the video. Each "double_tap_event" likes the current episode through
 * LikeBlock if it is not already liked. It also spawns a one-shot Lottie like animation anchored
 * at the tap point. Each animation view is added to the block manager's root view and removes
 * itself when playback ends, so rapid taps produce independent views that each clean themselves
 * up.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.RelativeLayout

import app.ixdatra.IxdaTraDetail

import com.airbnb.lottie.LottieAnimationView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.utils.ScreenUtils
import com.torbedor.utils.extension.getDp

open class DoubleClickBlock : Block() {


    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("double_tap_event", TapEvent::class.java).subscribe {
            doubleClick(it)
        }
    }

    private fun doubleClick(tapEvent: TapEvent?) {
        val episodeItem = getData(IxdaTraDetail.EpisodeItem::class.java)
        // The check `status != true` covers both false and null, so a double tap can only like an
        // episode, never unlike it. The animation still plays when the episode is already liked.
        if (episodeItem?.favor?.status != true) {
            getData(LikeBlock::class.java)?.toggleLike()
        }
        tapEvent?.let {
            showLikeAnimation(it.x.toInt(), it.y.toInt())
        }
    }

    fun showLikeAnimation(x: Int?, y: Int?) {
        if (x == null || y == null) return
        // Taps in the top 50dp or the bottom 160dp of the screen produce no animation.
        if (y < getDp(50).toInt()) return
        if (context?.applicationContext != null &&
            y > ScreenUtils.getScreenHeight(context?.applicationContext) - getDp(160).toInt()
        ) {
            return
        }
        // Also rejects taps in an 80dp strip along the right edge, below the top third of the
        // screen.
        if (context?.applicationContext != null &&
            y > ScreenUtils.getScreenHeight(context?.applicationContext) / 3 &&
            x > ScreenUtils.getScreenWidth(context?.applicationContext) - getDp(80).toInt()
        ) {
            return
        }
        // If the root view is not a ViewGroup, nothing is shown.
        val rootContainer = mBlockManager?.view as? ViewGroup ?: return
        val animationView = LottieAnimationView(rootContainer.context)
        animationView.imageAssetsFolder = "images"
        animationView.repeatCount = 0
        animationView.repeatMode = ValueAnimator.RESTART
        animationView.setAnimation(R.raw.lottie_like)
        // Removes the animation view from the container once it finishes
        animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                rootContainer.removeView(animationView)
            }
        })

        val layoutParams = RelativeLayout.LayoutParams(getDp(140).toInt(), getDp(186).toInt())
        layoutParams.apply {
            // Centres the view horizontally on the tap, with its bottom edge at the tap point. For
            // example, if getDp(140) gives 420 and getDp(186) gives 558, a tap at (500, 900)
            // yields a left margin of 290 and a top margin of 342.
            leftMargin = x - width / 2
            topMargin = y - height * 1
        }
        rootContainer.addView(animationView, layoutParams)
        animationView.playAnimation()
    }
}
