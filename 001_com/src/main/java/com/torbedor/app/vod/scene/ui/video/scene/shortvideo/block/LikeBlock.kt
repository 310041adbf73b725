/*
 * Builds a vertical like control: a Lottie view centred in a square frame, with the like count
 * below it. It changes the shared EpisodeItem state whenever it is clicked. The views are
 * refreshed from that item when the "view_holder_bind" event arrives. Liking plays an animation
 * that shows the final icon when it ends, while unliking redraws at once. Results arriving on
 * "like_add" and "like_remove" undo the local change when they are not true.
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
import com.airbnb.lottie.LottieAnimationView
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.formatLikeCount
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isLiked
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.setLikeState
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.extension.dpToPx
import app.ixdatra.IxdaTraDetail

class LikeBlock : LoginBlock() {

    var likeAnimation: LottieAnimationView? = null
    var likeText: TextView? = null

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Puts this block itself into the shared block data.
        putData(this)

        getView()?.setOnClickListener { handleClick(it) }
        // Only a true bind redraws the icon and count from the episode now held in the data.
        getObservable("view_holder_bind", Boolean::class.java).subscribe { onViewHolderBound(it) }
        // Both result streams roll back only on failure; a true result leaves the optimistic state
        // as it is.
        getObservable("like_add", Boolean::class.java).subscribe { onLikeAddResult(it) }
        getObservable("like_remove", Boolean::class.java).subscribe { onLikeRemoveResult(it) }

    }

    /**
     * The 48dp frame centres a 36dp icon, which leaves room for setLikeIconSize to grow it to 42dp
     * during the animation without changing the frame or shifting the text.
     */
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return LinearLayout(parent!!.context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = 20.dpToPx().toInt()
                gravity = Gravity.CENTER_HORIZONTAL
            }
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(FrameLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(48.dpToPx().toInt(),
                    48.dpToPx().toInt())
                addView(LottieAnimationView(parent.context).also {
                    likeAnimation = it
                }.apply {
                    layoutParams = FrameLayout.LayoutParams(36.dpToPx().toInt(),
                        36.dpToPx().toInt()).apply {
                        gravity = Gravity.CENTER
                    }
                })
            })
            addView(TextView(parent.context).apply {
                setShadowLayer(4.0f, 0.0f, 0.0f, Color.parseColor("#3f000000"))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            }.also {
                likeText = it
            }
                .apply {
                    setTextColor(Color.parseColor("#ffffff"))
                    this.textSize = 12.0f
                    // Replaced by the formatted count as soon as refreshLikeState or
                    // showLikeAnimation runs.
                    text = "1111111"
                })
        }
    }

    private fun handleClick(view: View?) {
        toggleLike()
    }

    private fun onViewHolderBound(bind: Boolean?) {
        if (bind != true) return
        refreshLikeState()
    }

    /**
     * Login changes need no redraw here, so this override is empty.
     */
    override fun onLoginStateChanged(loginState: Boolean) {}

    private fun onLikeAddResult(add: Boolean?) {
        // A null result counts as a failure, the same as false.
        if (add != true) {
            ToastUtil.centerShow("网络异常，请检查网络")
            getData(IxdaTraDetail.EpisodeItem::class.java)?.let {
                // The add failed, so the item goes back to unliked before the icon and count are
                // redrawn.
                it.setLikeState(false)
            }
            refreshLikeState()
        }
    }

    private fun onLikeRemoveResult(remove: Boolean?) {
        if (remove != true) {
            ToastUtil.centerShow("网络异常，请检查网络")
            getData(IxdaTraDetail.EpisodeItem::class.java)?.let {
                // Mirror of the add case: the failed removal restores the liked state.
                it.setLikeState(true)
            }
            refreshLikeState()
        }
    }

    /**
     * Updates local state before any request result is known; onLikeAddResult and
     * onLikeRemoveResult undo it if the request fails. It puts "like_click" under "on_click"
     * first.
     */
    fun toggleLike() {
        putData("on_click", "like_click")
        val item = getData(IxdaTraDetail.EpisodeItem::class.java)
        // A missing item also takes the else branch: no state is set, but the animation still
        // plays.
        if (item?.isLiked() == true) {
            getData(IxdaTraDetail.EpisodeItem::class.java)?.let {
                it.setLikeState(false)
            }
            refreshLikeState()
        } else {
            getData(IxdaTraDetail.EpisodeItem::class.java)?.let {
                it.setLikeState(true)
            }
            // Liking plays the animation instead of calling refreshLikeState; the icon of the state
            // the episode has then is set when the animation ends.
            showLikeAnimation()
        }
    }

    /**
     * Loads the like animation and plays it once. The icon is enlarged to 42dp on start, then
     * reset to 36dp and redrawn on end. The count text is updated straight away, without waiting
     * for the end.
     */
    private fun showLikeAnimation() {
        likeAnimation?.setImageAssetsFolder("images")
        likeAnimation?.repeatCount = 0
        likeAnimation?.setAnimation(R.raw.lottie_like_anim)
        likeAnimation?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                setLikeIconSize(42)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                setLikeIconSize(36)
                refreshLikeState()
            }
        })
        likeAnimation?.playAnimation()
        val item = getData(IxdaTraDetail.EpisodeItem::class.java)
        likeText?.text = item?.formatLikeCount()
    }

    @SuppressLint("SetTextI18n")
    fun refreshLikeState() {
        // Brings an icon left at 42dp by the animation back to its normal size.
        setLikeIconSize(36)
        val item = getData(IxdaTraDetail.EpisodeItem::class.java)
        // Reads favor.status directly, while toggleLike uses isLiked(); both decide which icon
        // is shown.
        if (item?.favor?.status == true) {
            likeAnimation?.setImageDrawable(context?.getDrawable(R.drawable.liked))
        } else {
            likeAnimation?.setImageDrawable(context?.getDrawable(R.drawable.like))
        }
        likeText?.text = getData(IxdaTraDetail.EpisodeItem::class.java)?.formatLikeCount()
    }

    /**
     * Converts dp to px and applies the value to both width and height. For example, going from
     * the 42dp animation size back to 36 changes both sides. Reassigning layoutParams is what
     * makes the view re-lay out.
     */
    fun setLikeIconSize(size: Int) {
        val pxSize = size.dpToPx().toInt()
        val lp = likeAnimation?.layoutParams
        // Width and height are always set together here, so checking the width alone is enough to
        // skip a redundant layout pass.
        if (lp?.width == pxSize) return
        lp?.width = pxSize
        lp?.height = pxSize
        likeAnimation?.layoutParams = lp
    }
}
