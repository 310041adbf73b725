package com.torbedor.iReader.bookshelf.ui2.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.iReader.read.task.ConfigItem
import com.torbedor.iReader.voice.util.TimeUtils

/**
 * The steps of the reading task in a row: each shows its coins and the reading time it needs. The
 * extra entry with coin -1 stands for "more"; a click on any entry goes to onItemClick.
 */
class TaskStatusAdapter(
    private val onItemClick: (itemView: View, position: Int, config: ConfigItem) -> Unit
) : RecyclerView.Adapter<TaskStatusAdapter.Holder>() {

    private val items = ArrayList<ConfigItem>()

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * A null list clears the row; the entries are copied, so later changes to data do not show.
     */
    fun setData(data: List<ConfigItem>?) {
        items.clear()
        if (data != null) items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val textView = TextView(parent.context)
        textView.gravity = Gravity.CENTER
        textView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return Holder(textView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val config = items[position]
        // A coin of -1 marks the "more" entry, which shows no coins or time.
        holder.textView.text = if (config.coin == -1) {
            "更多"
        } else {
            "${config.coin}金币\n${TimeUtils.getTimeString(config.time)}"
        }
        // Every status other than STATUS_UNDONE shows as selected.
        holder.textView.isSelected = config.status != ConfigItem.STATUS_UNDONE
        // The position is read at click time, so it is current if rows moved; config is the one
        // bound here.
        holder.textView.setOnClickListener { onItemClick(it, holder.bindingAdapterPosition, config) }
    }

    override fun getItemCount(): Int = items.size
}
