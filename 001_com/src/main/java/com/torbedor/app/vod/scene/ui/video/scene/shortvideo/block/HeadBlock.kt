/*
 * Builds an avatar with an overlaid follow badge for a feed item and reports taps by publishing
 * "head_click" or "follow_click" under the "on_click" key. onCreateView creates headImage and
 * followIcon. onViewCreated attaches the avatar listener and subscribes to "view_holder_bind".
 * Each true bind reloads the avatar from the shared FeedItemInfo, shows the badge only when
 * isActive() is false and attaches its click listener. playFollowAnimation chains shrink, icon
 * swap, regrow, delay and fade stages on followIcon.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import app.feed.FeedItemInfo
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.vod.scene.R
import com.torbedor.iReader.ui.extension.view.CircleImageView
import com.torbedor.utils.ToastUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.utils.extension.dpToPx

open class HeadBlock : LoginBlock() {
	/**
	 * Null until onCreateView runs, so every access goes through a safe call.
	 */
	var headImage: ImageView? = null
	var followIcon: ImageView? = null
	private fun playFollowAnimation() {
		// Disabled for the whole sequence so taps cannot restart it; the fade's end listener
		// re-enables it.
		followIcon?.isEnabled = false
		val x0: ObjectAnimator = ObjectAnimator.ofFloat(followIcon, "scaleY", 0f)
		val y0: ObjectAnimator = ObjectAnimator.ofFloat(followIcon, "scaleX", 0f)
		x0.duration = 150
		y0.duration = 150
		x0.interpolator = DecelerateInterpolator()
		y0.interpolator = DecelerateInterpolator()
		val x: ObjectAnimator = ObjectAnimator.ofFloat(followIcon, "scaleY", 1f)
		val y: ObjectAnimator = ObjectAnimator.ofFloat(followIcon, "scaleX", 1f)
		x.duration = 150
		y.duration = 150
		x.interpolator = DecelerateInterpolator()
		y.interpolator = DecelerateInterpolator()
		// Timeline: shrink to 0 over 150 ms, swap to icon_followed and grow back over 150 ms, wait
		// 1000 ms, then fade over 150 ms, about 1450 ms in all.
		val a: ObjectAnimator = ObjectAnimator.ofFloat(followIcon, "alpha", 0f)
		a.duration = 150
		a.interpolator = DecelerateInterpolator()
		a.addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				super.onAnimationEnd(animation)
				followIcon?.visibility = View.GONE
				// Alpha is reset after hiding so the badge is opaque the next time a bind makes it
				// visible.
				followIcon?.alpha = 1f
				followIcon?.isEnabled = true
			}
		})
		y.addListener(object : AnimatorListenerAdapter() {
			private fun startAnimator(animator: ObjectAnimator) {
				animator.start()
			}

			override fun onAnimationEnd(animation: Animator) {
				super.onAnimationEnd(animation)
				followIcon?.postDelayed({
					startAnimator(a)
				}, 1000L)
			}
		})
		// Only x0 carries a listener; x0 and y0 share a 150 ms duration and are started back to
		// back, so its end also marks the horizontal shrink finishing.
		x0.addListener(object : AnimatorListenerAdapter() {
			@RequiresApi(21)
			@SuppressLint("UseCompatLoadingForDrawables")
			override fun onAnimationEnd(animation: Animator) {
				super.onAnimationEnd(animation)
				followIcon?.setImageDrawable(context?.getDrawable(R.drawable.icon_followed))
				x.start()
				y.start()
			}
		})
		x0.start()
		y0.start()
	}

	@SensorsDataInstrumented
	private fun onHeadClick(view: View) {
		putData("on_click", "head_click")
		SensorsDataAutoTrackHelper.trackViewOnClick(view)
	}

	private fun onViewHolderBind(boolean: Boolean?) {
		// A null or false bind value leaves the views unchanged.
		if (boolean != true)
			return
		val data = getData(FeedItemInfo::class.java)
		if (data != null) {
			headImage?.loadImage(data.getName())
			followIcon?.visibility = if (data.isActive().not()) View.VISIBLE else View.GONE
			// The listener is replaced on every bind, so only one is attached at a time.
			followIcon?.setOnClickListener {
				onFollowClick(it)
			}
		}
	}

	private fun onFollowClick(view: View) {
		// Without a network connection a toast is shown and nothing is published.
		if (!Util.isNetWorkAvailable(context)) {
			ToastUtil.centerShow("网络异常，请检查网络")
			return
		}
		putData("on_click", "follow_click")
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
		// The frame is 7dp taller than the 48dp avatar, which sits at the top; the badge is pinned
		// bottom-centre, so it hangs over the avatar's lower edge into that extra space.
		val layout = FrameLayout(parent!!.context).apply {
			layoutParams = LinearLayout.LayoutParams(
				dpToPx(48).toInt(), dpToPx(55).toInt()
			).apply {
				bottomMargin = dpToPx(20).toInt()
			}
		}
		headImage = CircleImageView(parent.context).apply {
			layoutParams = FrameLayout.LayoutParams(
				dpToPx(48).toInt(), dpToPx(48).toInt()
			)
			scaleType = ImageView.ScaleType.CENTER_CROP
		}
		layout.addView(headImage)
		followIcon = ImageView(parent.context).apply {
			setImageDrawable(parent.context.getDrawable(R.drawable.follow))
			layoutParams = FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			).apply {
				gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
			}
		}
		layout.addView(followIcon)
		return layout
	}

	@SuppressLint("CheckResult", "UseCompatLoadingForDrawables")
	override fun onViewCreated() {
		super.onViewCreated()
		putData(this)
		headImage?.setOnClickListener {
			onHeadClick(it)
		}
		getObservable("view_holder_bind", Boolean::class.java).subscribe {
			onViewHolderBind(it)
		}
	}

	override fun onLoginStateChanged(loggedIn: Boolean) {

	}
}
