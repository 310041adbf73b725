/*
 * Shows the section card's description: it inflates the card layout, keeps its billboard_desc text
 * view, and sets that text to the LocalSection's title each time VIEW_HOLDER_BIND_EVENT arrives.
 */
package com.torbedor.app.contentstore.view.delegate.threen

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vellelor.iReaderFree.R
import com.torbedor.app.view.block.Block

import app.local.LocalSection

open class ThreeNCardItemBlock @JvmOverloads constructor(
    /**
     * 样式
     */
    private val layoutId: Int = R.layout.content_item_threencard,
) : Block() {


    /**
     * item view
     */
    var itemView: View? = null


    var descView: TextView? = null



    /**
     * 当数据变化的时候执行该回调
     */
    @SuppressLint("CheckResult")
    private fun onViewHolderBind(boolean: Boolean) {
        // The event value is not read, so false also triggers a rebind.
        bindData()
    }


    /**
     * 创建
     */
    @SuppressLint("CheckResult")
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        itemView = inflater?.inflate(layoutId, parent, false)
        descView = itemView?.findViewById(R.id.billboard_desc)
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
        val item = getData<LocalSection>() ?: return
        // Without a LocalSection in the block, bindData returns and the description is left as it
        // was.
        descView?.text = item.title
    }


}
