/*
 * Shows an episode label built from the shared EpisodeItem's order and currentCount, hides it
 * while ImmerseBlock reports immersive mode, and turns taps into a "menu_click" value under the
 * "on_click" key. onCreateView builds the view. onViewCreated then wires the click listener and
 * sets the first visibility. It also subscribes to three boolean streams: "view_holder_bind"
 * refreshes the text, while "immerse_state_change" and "video_view_bind" re-check visibility.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ixdatra.IxdaTraDetail.EpisodeItem
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.utils.extension.getDp

class EpisodeBlock : Block() {
	/**
	 * Starts at -1 so the first tap's interval lies far outside the debounce window and is always
	 * handled.
	 */
	private var lastClickTime: Long = -1L

	@SuppressLint("SetTextI18n")
	private fun updateEpisodeText() {
		val data = getData(EpisodeItem::class.java)
		val view = view?.findViewById<TextView>(R.id.play_episode_text)
		view?.text = "第 ${data?.order} 集/共 ${data?.currentCount} 集"
	}

	private fun onViewHolderBind(b: Boolean) {
		if (b) {
			updateEpisodeText()
		}
	}

	@SensorsDataInstrumented
	private fun onEpisodeClick(view: View) {
		val currentClickTime = System.currentTimeMillis()
		// Example: taps at 1000 ms and 1300 ms give 300, so the second is dropped, while a gap of
		// 0 falls outside 1..399 and is handled. Both branches still report the click to
		// analytics; only the second publishes.
		val clickInterval = currentClickTime - lastClickTime
		// Ignore repeated clicks within 400 ms of the previous one
		if (clickInterval in 1..399) {
			SensorsDataAutoTrackHelper.trackViewOnClick(view)
		} else {
			lastClickTime = System.currentTimeMillis()
			putData("on_click", "menu_click")
			SensorsDataAutoTrackHelper.trackViewOnClick(view)
		}
	}

	private fun onImmerseStateChanged(b: Boolean) {
		// The flag passed in is not read; visibility always comes from ImmerseBlock's current
		// state.
		view?.visibility = if (ImmerseBlock.isImmerse().not()) View.VISIBLE else View.GONE
	}

	private fun onVideoViewBound(b: Boolean) {
		if (b) {
			view?.visibility = if (ImmerseBlock.isImmerse().not()) View.VISIBLE else View.GONE
		}
	}

	override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
		// Throws if parent is null.
		val rootView = LayoutInflater.from(parent!!.context)
			.inflate(R.layout.item_menu, parent, false)
		rootView?.run {
			// Width 0 with both start and end constraints stretches the row from constraint_root's
			// start to item_immerse's start, 40dp tall and vertically aligned with item_immerse.
			val params = ConstraintLayout.LayoutParams(0, getDp(40).toInt()).apply {
				startToStart = R.id.constraint_root
				endToStart = R.id.item_immerse
				topToTop = R.id.item_immerse
				bottomToBottom = R.id.item_immerse
				leftMargin = getDp(16f).toInt()
				rightMargin = getDp(16f).toInt()
			}
			layoutParams = params
		}
		return rootView
	}

	@SuppressLint("CheckResult", "SetTextI18n")
	override fun onViewCreated() {
		super.onViewCreated()
		putData(this)
		getObservable("view_holder_bind", Boolean::class.java).subscribe {
			onViewHolderBind(it)
		}
		view?.setOnClickListener {
			onEpisodeClick(it)
		}
		view?.visibility = if (ImmerseBlock.isImmerse().not()) View.VISIBLE else View.GONE
		getObservable("immerse_state_change", Boolean::class.java).subscribe {
			onImmerseStateChanged(it)
		}
		getObservable("video_view_bind", Boolean::class.java).subscribe {
			onVideoViewBound(it)
		}
	}

}
