package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.idea.bean.BadgeDrawable;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.read.ui.chap.NoteCallback;

/**
 * Header row above the wonderful notes: the circle's name on the left and a "only mine / all"
 * switch on the right. A tap on the switch reports a click at this position; NoteCallback then
 * toggles notes-only mode.
 */
public class WonderfulNoteSwitchHolder extends BaseHolder<IdeaItem> implements View.OnClickListener {

    private TextView titleView;
    private TextView switchView;

    public WonderfulNoteSwitchHolder(Context context, NoteCallback callback) {
        // The view is built in the super() argument, so buildView must be static and cannot use
        // fields.
        super(context, buildView(context));
    }

    /**
     * Child order matters: createHolder takes the title at index 0 and the switch at index 1.
     */
    private static View buildView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        // RecyclerView params, since the root is a RecyclerView row.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(Color.parseColor("#222222"));
        // Zero width with weight 1 fills the free space, keeping the switch on the right.
        root.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView sw = new TextView(context);
        sw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        sw.setTextColor(Color.parseColor("#E8554D"));
        sw.setText("只看我的");
        root.addView(sw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    protected void createHolder(View view) {
        LinearLayout root = (LinearLayout) view;
        titleView = (TextView) root.getChildAt(0);
        switchView = (TextView) root.getChildAt(1);
        // Only the switch reacts to taps, not the whole row.
        switchView.setOnClickListener(this);
    }

    @Override
    public void bind(IdeaItem item, int position) {
        super.bind(item, position);
        if (item instanceof BadgeDrawable) {
            String title = ((BadgeDrawable) item).getTitle();
            // With no circle name only "精彩想法" shows; otherwise "name · 精彩想法".
            titleView.setText(title == null || title.isEmpty() ? "精彩想法" : title + " · 精彩想法");
        }
    }

    @Override
    public void onClick(View v) {
        // Reports this row's position; with no listener the tap does nothing.
        if (listener != null) {
            listener.onClick(position);
        }
    }
}
