/*
 * Binds one downloaded voice chapter to the shared row. Unlike album and comic rows, it hides the
 * cover and subtitle, sets its own content padding and check-box top margin, and shows the chapter
 * name with a duration-and-size line. Check and click handling and the edit-mode shift follow the
 * same pattern, reporting to ItemActionListener. The menu button opens a ChapterMenuClickListener.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * 朗读章节item ViewHolder
 */
class ChapterItemHolder extends DownloadItemHolder<ChapterBean> {
    /**
     * Prefix of the info line; the formatted duration follows it directly, after its trailing
     * space.
     */
    private static final String durationLabel = "时长 ";

    ChapterItemHolder(Context context, DownloadItemLayout itemLayout) {
        super(context, itemLayout);
    }

    @Override
    void bind(DownloadItemHolder holder, final ChapterBean chapter, final boolean editMode) {
        holder.contentLayout.setPadding(padding_large, padding_middle, padding_large, 0);
        holder.coverView.setNeedVoice(false);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor("#f3f3f3")));
        holder.itemView.setBackgroundDrawable(drawable);

        ((FrameLayout.LayoutParams) holder.checkBox.getLayoutParams()).topMargin = padding_large;
        holder.checkBox.setOnCheckStateChangeListener(new ThreeStateCheckBox.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                chapter.setCheckStatus(isChecked ? 1 : 0);
                if (itemListener != null) {
                    itemListener.onCheckChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (editMode) {
                    // Writes the inverse of the box's state before the toggle, so the model
                    // matches the box afterwards. For example, state 1 stores 0.
                    chapter.setCheckStatus(holder.checkBox.getCheckState() == 1 ? 0 : 1);
                    holder.checkBox.toggle();
                }
                if (itemListener != null) {
                    itemListener.onItemClick(chapter);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.checkBox.setCheckState(chapter.getCheckedStatus());
        // Normal mode resets the translation, because a recycled row may still be shifted from
        // edit mode.
        if (editMode) {
            holder.contentLayout.setTranslationX(manageViewHeight);
        } else {
            holder.contentLayout.setTranslationX(0f);
        }
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

        holder.subtitleView.setVisibility(View.GONE);
        holder.coverView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.titleView.setText(chapter.mChapterName);
        // mDuration is divided by 1000 before Util.getFormatDuration formats it.
        String infoDesc = durationLabel + Util.getFormatDuration(chapter.mDuration / 1000L);
        // The text size is set on every bind because the info view belongs to a reused row.
        holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // A blank mSize counts as 0 bytes. A non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        holder.infoView.setText(infoDesc + "    " + Util.fastFileSizeToM(StringUtil.isBlank(chapter.mSize) ? 0 : Long.parseLong(chapter.mSize)));

        holder.menuButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);

        // A new listener per bind keeps the menu tied to the chapter this row now shows.
        holder.menuButton.setOnClickListener(new ChapterMenuClickListener(this, holder, chapter));
        holder.spacerView.getLayoutParams().height = dividerMinSize;
    }
}
