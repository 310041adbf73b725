/*
 * Draws one ranked cell of the three-column card: it inflates a layout, keeps its cover, rank,
 * collect and title views, and fills them when VIEW_HOLDER_BIND_EVENT arrives. bindData needs both
 * a LocalIxdaTra and a Position to be in the block first; the zero-based position becomes the
 * shown rank and picks its background. A tap stores the cell's item under ON_ITEM_CLICK and passes
 * the view to SensorsDataAutoTrackHelper.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.vellelor.iReaderFree.R
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.view.block.Block

import app.local.Position
import app.local.LocalIxdaTra

open class ThreeNCardInnerItemBlock @JvmOverloads constructor(
    /**
     * 样式
     */
    private val layoutId: Int = R.layout.content_item_threencard_item,
) : Block() {

    /**
     * item view
     */
    var itemView: View? = null



    /**
     * 封面
     */
    var coverView: ImageView? = null


    /**
     * 排序
     */
    var rankView: TextView? = null

    /**
     * 收藏
     */
    var collectView: TextView? = null


    /**
     * 标题
     */
    var titleView: TextView? = null

    /**
     *  点击事件
     */
    private fun onItemClick(ixdaTra: LocalIxdaTra, view: View) {
        putData("ON_ITEM_CLICK", ixdaTra)
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * 当数据变化的时候执行该回调
     */
    @SuppressLint("CheckResult")
    private fun onViewHolderBind(boolean: Boolean) {
        // The event's value is ignored, so any emission, true or false, rebinds.
        bindData()
    }


    open fun getRankBackground(rank : Int) : Int {
        // Positions are zero-based, so only the first three get their own drawables; position 3
        // shows rank "4" on the common background.
        return when (rank ) {
            0 -> R.drawable.content_shape_bg_threen_rank_1
            1 -> R.drawable.content_shape_bg_threen_rank_2
            2 -> R.drawable.content_shape_bg_threen_rank_3
            else -> R.drawable.content_shape_bg_rank_common
        }
    }

    /**
     * 创建
     */
    @SuppressLint("CheckResult")
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // With a null inflater every view stays null and no view is returned; the layout is not
        // attached to parent here.
        itemView = inflater?.inflate(layoutId, parent, false)
        coverView = itemView?.findViewById(R.id.iv_cover)
        rankView = itemView?.findViewById(R.id.tv_rank)
        collectView = itemView?.findViewById(R.id.tv_collect)
        titleView = itemView?.findViewById(R.id.tv_title)
        return itemView
    }


    /**
     * 当最基础的view创建完后回调
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // 收到绑定事件后再绑定数据
        getObservable<Boolean>("VIEW_HOLDER_BIND_EVENT").subscribe {
            onViewHolderBind(it)
        }
    }


    /**
     * 绑定数据
     */
    @SuppressLint("SetTextI18n")
    open fun bindData() {
        val item = getData<LocalIxdaTra>() ?: return
        // If the item or the position is missing, nothing changes and the views keep what they
        // showed before.
        val positionObj: Position = getData("VIEW_HOLDER_POSITION") ?: return
        positionObj.position.let { position ->
            coverView?.loadImage(item.coverUrl)
            collectView?.text = item.collectLabel
            collectView?.visibility = if(item.isCollectEmpty)  View.GONE  else View.VISIBLE
            titleView?.text = item.ixdaTraName
            rankView?.text = ( position + 1).toString()
            rankView?.setBackgroundResource(getRankBackground(position));
            // The listener is set again on each bind, so a recycled view clicks through to its
            // current item.
            itemView?.setOnClickListener {
                this.onItemClick(item, it)
            }
        }


    }


}
