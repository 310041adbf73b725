package com.torbedor.iReader.user

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.util.SmartUtil

/**
 * The row of steps under the new-user ad dialog's amount: one flag per ad, numbered, the done ones
 * marked. data holds one entry per step, true when done.
 */
class FlagAdapter(total: Int, done: Int) : RecyclerView.Adapter<FlagAdapter.FlagHolder>() {

    var data: List<Boolean> = create(total, done)

    class FlagHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlagHolder {
        val view = TextView(parent.context)
        view.gravity = Gravity.CENTER
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        val size = SmartUtil.dp2px(40f)
        val params = RecyclerView.LayoutParams(size, size)
        params.marginStart = SmartUtil.dp2px(4f)
        params.marginEnd = SmartUtil.dp2px(4f)
        view.layoutParams = params
        return FlagHolder(view)
    }

    override fun onBindViewHolder(holder: FlagHolder, position: Int) {
        val done = data[position]
        holder.textView.text = if (done) "✓" else "${position + 1}"
        holder.textView.setTextColor(if (done) Color.WHITE else Color.parseColor("#FF5A3C"))
        holder.textView.setBackgroundColor(if (done) Color.parseColor("#FF5A3C") else Color.parseColor("#FFF0E6"))
    }

    override fun getItemCount(): Int = data.size

    companion object {
        /** total steps, the first done of them marked done. */
        fun create(total: Int, done: Int): List<Boolean> = List(total.coerceAtLeast(0)) { it < done }
    }
}
