/*
 * Shows reading-history tags as a row of rounded, selectable text chips in a RecyclerView. setData
 * supplies the tag list, the current selection and the night-mode flag, and must run before the
 * list is laid out. onCreateViewHolder builds each chip in code, with background and text colors
 * that switch on the view's selected state. onBindViewHolder marks the chip whose text matches the
 * selection and forwards clicks to the listener. The adapter never changes the selection on a
 * click; the owner has to call setSelectedTag, which rebinds every chip.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * 阅读历史 tag 适配器
 */
public class ReadHistoryTagAdapter extends RecyclerView.Adapter<ReadHistoryTagAdapter.TagHolder> {

    /**
     * Wraps the TextView built in onCreateViewHolder, so styling is set once per holder and
     * binding only changes text and selected state.
     */
    public static class TagHolder extends RecyclerView.ViewHolder {
        private TextView tagView;

        public TagHolder(@NonNull TextView itemView) {
            super(itemView);
            this.tagView = itemView;
        }

        public void bind(String text, boolean isSelected) {
            this.tagView.setText(text);
            // Toggling the selected state is enough to restyle the chip, because its background
            // and text color are state lists keyed on state_selected.
            this.tagView.setSelected(isSelected);
        }
    }

    //tag 点击回调
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    //tag数据源
    private List<String> tags;
    //当前选中的 tag
    private String selectedTag;
    /**
     * Optional; when null, a click only reaches the analytics tracking.
     */
    private OnTagClickListener tagClickListener;
    /**
     * Read only when a chip is created, so it decides the colors of new holders and not of holders
     * already built.
     */
    private boolean nightMode;

    // 创建背景选择状态
    private StateListDrawable createBackground() {
        // A StateListDrawable uses the first entry whose state set matches, and an empty set
        // matches every state, so the selected entry has to be added before the empty one.
        final StateListDrawable background = new StateListDrawable();
        int outMaskColor = 0;
        int radius = Util.dipToPixel2(12);
        if (nightMode) {
            //  选中背景
            background.addState(new int[]{android.R.attr.state_selected}, Util.getShapeRoundBg(outMaskColor, outMaskColor, radius, 0xfffc422c));
            //  未选中背景
            background.addState(new int[]{}, Util.getShapeRoundBg(outMaskColor, outMaskColor, radius, 0xfff8f8f8));
        } else {
            //  选中背景
            background.addState(new int[]{android.R.attr.state_selected}, Util.getShapeRoundBg(outMaskColor, outMaskColor, radius, Color.WHITE));
            //  未选中背景
            background.addState(new int[]{}, Util.getShapeRoundBg(outMaskColor, outMaskColor, radius, 0x99ffffff));
        }
        //  默认背景
        background.addState(new int[]{}, Util.getShapeRoundBg(outMaskColor, outMaskColor, 0, Color.TRANSPARENT));
        return background;
    }

    //  创建文字选择颜色状态
    private ColorStateList createTextColor() {
        int[] stateColor;
        if (nightMode) {
            stateColor = new int[]{0xffffffff, 0xbf333333};
        } else {
            stateColor = new int[]{0xffff900d, 0xff222222};
        }
        //选中状态
        final int[][] stateSet = new int[][]{{android.R.attr.state_selected}, {}};
        return new ColorStateList(stateSet, stateColor);
    }

    //初始化数据
    public void setData(List<String> tags, String selectedTag, boolean nightMode) {
        this.tags = tags;
        this.selectedTag = selectedTag;
        this.nightMode = nightMode;
        // Rebinds every visible chip so the new list and selection show at once.
        notifyDataSetChanged();
    }

    /**
     * 获取当前选中的tag
     */
    public String getSelectedTag() {
        return this.selectedTag;
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        final String tag = this.tags.get(position);
        // The match ignores case, so a selection of "Novel" highlights a tag "novel"; a null
        // selection highlights nothing.
        holder.bind(tag, tag.equalsIgnoreCase(this.selectedTag));
        // Holders are recycled, so the listener is set again on every bind to capture this
        // position's tag.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tag);
                }
                // Tracking runs on every click, whether or not a listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int horiPadding = Util.dipToPixel2(context, 11);
        int marginRight = Util.dipToPixel2(context, 16);
        int itemHeight = Util.dipToPixel2(context, 26);
        final TextView tagView = new TextView(context);
        tagView.setIncludeFontPadding(false);
        tagView.setTextColor(createTextColor());
        tagView.setBackground(createBackground());
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tagView.setPadding(horiPadding, 0, horiPadding, 0);
        // Chips have a fixed height and wrap their width, and the right margin spaces them apart
        // in the row.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        layoutParams.rightMargin = marginRight;
        tagView.setLayoutParams(layoutParams);
        tagView.setGravity(Gravity.CENTER);
        return new TagHolder(tagView);
    }

    @Override
    public int getItemCount() {
        // Reads the list set by setData directly, so setData must run before the RecyclerView asks
        // for the count.
        return this.tags.size();
    }

    public void setTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
        notifyDataSetChanged();
    }
}
