package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.iReader.tools.Util

/**
 * The cells of one page of the episode picker: each shows its episode number, the one playing
 * ([info]'s order) stands out, and a click tells the listener which episode was chosen.
 */
class ItemAdapter(private val info: Episode?) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {

    private var data: List<EpisodeItem>? = null
    private var listener: ChooseEpisodeListener? = null

    fun setListener(listener: ChooseEpisodeListener?) {
        this.listener = listener
    }

    fun getData(): List<EpisodeItem>? = data

    fun setData(data: List<EpisodeItem>?) {
        this.data = data
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val cell = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            textSize = 15f
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(48)
            )
        }
        return ViewHolder(cell)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data?.getOrNull(position) ?: return
        val playing = info != null && item.playId == info.playId && item.order == info.order
        holder.text.text = item.order.toString()
        holder.text.setTextColor(if (playing) Color.parseColor("#FF4D4F") else Color.WHITE)
        holder.text.setTypeface(null, if (playing) Typeface.BOLD else Typeface.NORMAL)
        holder.text.setOnClickListener {
            listener?.onClick(item.playId, item.order)
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
