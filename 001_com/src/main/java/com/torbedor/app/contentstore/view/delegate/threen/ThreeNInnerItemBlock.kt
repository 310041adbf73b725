/*
 * Shows one LocalIxdaTra as a list cell: it inflates the given layout, keeps four child views and
 * redraws them whenever a "VIEW_HOLDER_BIND_EVENT" value is published to the block. Drawing reads
 * the LocalIxdaTra last stored in the block. A tap stores that item under "ON_ITEM_CLICK" and
 * reports the click to the analytics helper.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.vellelor.iReaderFree.R
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.view.block.Block
import app.local.LocalIxdaTra

open class ThreeNInnerItemBlock(@LayoutRes private val layoutId: Int = R.layout.content_item_threen_item) : Block() {

    var rootView: View? = null
    var coverView: ImageView? = null
    var collectView: TextView? = null
    var titleView: TextView? = null
    var tagView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // attachToRoot is false, so the caller adds the returned view; with a null inflater,
        // rootView and every child stay null and the safe calls in bindData do nothing.
        rootView = inflater?.inflate(layoutId, parent, false)
        coverView = rootView?.findViewById(R.id.iv_cover)
        collectView = rootView?.findViewById(R.id.tv_collect)
        titleView = rootView?.findViewById(R.id.tv_title)
        tagView = rootView?.findViewById(R.id.tv_tag)
        return rootView
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Each emission triggers a full redraw; the Boolean value itself is ignored.
        getObservable("VIEW_HOLDER_BIND_EVENT", Boolean::class.java).subscribe {
            bindData()
        }
    }

    @SuppressLint("SetTextI18n")
    open fun bindData() {
        // With no LocalIxdaTra stored yet, nothing is rendered and views keep their earlier content.
        val data = getData(LocalIxdaTra::class.java) ?: return
        coverView?.loadImage(data.coverUrl)
        collectView?.text = data.collectLabel
        // The collect label is hidden whenever isCollectEmpty is true.
        collectView?.isVisible = !data.isCollectEmpty
        titleView?.text = data.ixdaTraName
        tagView?.text = data.episodeTagSummary
        // The listener is replaced on every bind and captures this bind's item, so a recycled cell
        // reports its current item.
        rootView?.setOnClickListener { view -> onItemClick(data, view) }
    }

    @SensorsDataInstrumented
    private fun onItemClick(data: LocalIxdaTra, view: View) {
        putData("ON_ITEM_CLICK", data)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
