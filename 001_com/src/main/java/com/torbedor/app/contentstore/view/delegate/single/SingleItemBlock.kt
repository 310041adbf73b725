/*
 * Shows the first entry of a LocalSection's shortPlayerList in a card and reports clicks through
 * keyed data. onCreateView inflates layoutId and caches the child views. onViewCreated subscribes
 * to two events: the bind event refills the card and publishes ON_GET_ITEM_COLLECT_STATUS, and the
 * status result repaints only the collect button and hot tag. View fields stay null until
 * onCreateView, so the null-safe calls make an earlier bind do nothing.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.vellelor.iReaderFree.R
import com.torbedor.app.image.api.loadImage
import app.local.LocalSection
import app.local.LocalIxdaTra
import com.torbedor.app.view.block.Block

/**
 * A subclass may pass another layout, but it needs the ids looked up in onCreateView, or those
 * fields stay null.
 */
open class SingleItemBlock(
    private val layoutId: Int =
        R.layout.content_item_single
) : Block() {

    /**
     * The inflated root, which is also the click target for the whole card.
     */
    var itemView: View? = null

    var coverImage: ImageView? = null
    var episodesText: TextView? = null
    var titleText: TextView? = null
    var hotTagText: TextView? = null
    var likeTagText: TextView? = null
    var tagsText: TextView? = null
    var introduceText: TextView? = null
    var collectText: TextView? = null

    @SuppressLint("SetTextI18n")
    open fun bindData() {
        // Only the first LocalIxdaTra of the section is shown. With no section or an empty list
        // nothing is written, so views keep earlier values.
        getData(LocalSection::class.java)?.let { section ->
            section.shortPlayerList.firstOrNull()
                ?.let { ixdaTra ->
                    coverImage?.loadImage(ixdaTra.coverUrl)
                    episodesText?.text = ixdaTra.episodeLabel
                    titleText?.text = ixdaTra.ixdaTraName

                    hotTagText?.text = ixdaTra.collectLabel
                    // When isCollectEmpty is set, the tag is hidden instead of showing an empty
                    // label.
                    hotTagText?.isVisible = !ixdaTra.isCollectEmpty

                    likeTagText?.text = ixdaTra.favorText
                    likeTagText?.isVisible = !ixdaTra.isFavorEmpty
                    introduceText?.text = ixdaTra.introduce
                    tagsText?.text = ixdaTra.tagsText
                    // This also rewrites the hot tag set above, so both paths keep it matched to
                    // the collect state.
                    bindCollectButton(ixdaTra)
                    // Listeners are replaced on every bind, so clicks report the LocalIxdaTra
                    // currently shown.
                    itemView?.setOnClickListener { view ->
                        onItemClick(ixdaTra, view)
                    }
                    collectText?.setOnClickListener { view ->
                        onCollectClick(ixdaTra, view)
                    }
                }
        }
    }


    @SuppressLint("SetTextI18n")
    open fun bindCollectButton(ixdaTra: LocalIxdaTra) {
        // Called from bindData and again on ON_GET_ITEM_COLLECT_STATUS_RESULT, so a result
        // overrides the collected flag that came with the section.
        if (ixdaTra.collected) {
            collectText?.text = "已追剧"
            collectText?.setTextColor(Color.parseColor("#4D333333"))
            collectText?.setBackgroundResource(R.drawable.content_shape_bg_select_btn)
        } else {
            collectText?.text = "追剧"
            collectText?.setTextColor(Color.parseColor("#222222"))
            collectText?.setBackgroundResource(R.drawable.content_shape_bg_btn)
        }

        // The hot tag is refreshed here too, because a status result may carry a new collectLabel.
        hotTagText?.text = ixdaTra.collectLabel
        hotTagText?.isVisible = !ixdaTra.isCollectEmpty
    }

    //========================================================================================================
    //
    // Block
    //
    //========================================================================================================
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // attachToRoot is false, so the caller adds the returned view. A null inflater leaves
        // itemView and every cached view null.
        itemView = inflater?.inflate(layoutId, parent, false)

        coverImage = itemView?.findViewById(R.id.iv_cover)
        episodesText = itemView?.findViewById(R.id.tv_episodes)
        titleText = itemView?.findViewById(R.id.tv_title)

        hotTagText = itemView?.findViewById(R.id.tv_tag_hot)
        likeTagText = itemView?.findViewById(R.id.tv_tag_like)
        tagsText = itemView?.findViewById(R.id.tv_tags)
        introduceText = itemView?.findViewById(R.id.tv_introduce)

        collectText = itemView?.findViewById(R.id.tv_collect)

        return itemView
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Any bind event, whatever its value, rebinds everything, then asks for the collect status
        // of the first LocalIxdaTra.
        getObservable("VIEW_HOLDER_BIND_EVENT", Boolean::class.java)
            .subscribe { bind ->
                bindData()
                // The section is read from stored data rather than from the event, which relies on
                // the binder putting it before the flag.
                getData(LocalSection::class.java)?.let { section ->
                    val ixdaTra = section.shortPlayerList.firstOrNull()
                    ixdaTra?.let { putData("ON_GET_ITEM_COLLECT_STATUS", it) }
                }
            }

        // Whatever LocalIxdaTra arrives is painted as is, without re-reading the section.
        getObservable("ON_GET_ITEM_COLLECT_STATUS_RESULT", LocalIxdaTra::class.java)
            .subscribe { ixdaTra ->
                bindCollectButton(ixdaTra)
            }
    }

    @SensorsDataInstrumented
    private fun onItemClick(ixdaTra: LocalIxdaTra, view: View) {
        // Publishes the entry for the host to handle, then reports the view click to the analytics
        // helper.
        putData("ON_ITEM_CLICK", ixdaTra)
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private fun onCollectClick(ixdaTra: LocalIxdaTra, view: View) {
        // This only publishes the request. The button's look changes when a status result arrives
        // or on the next bind.
        putData("ON_ITEM_COLLECT_CLICK", ixdaTra)
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
