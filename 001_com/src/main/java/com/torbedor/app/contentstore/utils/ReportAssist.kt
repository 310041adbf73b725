package com.torbedor.app.contentstore.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports which items of a list come into view (once each while the page is shown): the item's
 * position, and for an item holding a horizontal list the position of each visible card in it
 * (-1 for plain items). Reporting runs while resumed, whenever scrolling stops.
 */
class ReportAssist(private val recyclerView: RecyclerView, private val listener: ExposureListener) {

    interface ExposureListener {
        fun onExposure(view: View, position: Int, childPosition: Int, showPartial: Boolean)
    }

    private val reported = HashSet<String>()
    private var resumed = false
    private val rect = Rect()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                check()
            }
        }
    }

    init {
        recyclerView.addOnScrollListener(scrollListener)
    }

    /** The page is shown: items in view are reported again. */
    fun resume() {
        resumed = true
        reported.clear()
        recyclerView.post { check() }
    }

    fun pause() {
        resumed = false
    }

    private fun check() {
        if (!resumed) return
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !child.getLocalVisibleRect(rect)) continue
            val inner = findInnerList(child)
            if (inner == null) {
                report(child, position, -1)
            } else {
                inner.removeOnScrollListener(scrollListener)
                inner.addOnScrollListener(scrollListener)
                for (j in 0 until inner.childCount) {
                    val card = inner.getChildAt(j)
                    val childPosition = inner.getChildAdapterPosition(card)
                    if (childPosition != RecyclerView.NO_POSITION && card.getLocalVisibleRect(rect)) {
                        report(card, position, childPosition)
                    }
                }
            }
        }
    }

    private fun report(view: View, position: Int, childPosition: Int) {
        if (reported.add("$position:$childPosition")) {
            listener.onExposure(view, position, childPosition, true)
        }
    }

    private fun findInnerList(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findInnerList(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
