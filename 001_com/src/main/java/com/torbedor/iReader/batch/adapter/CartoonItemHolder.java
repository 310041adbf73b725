/*
 * Binds one downloaded comic to the shared row layout in the same way as album rows. Check-box and
 * row clicks report to the ItemActionListener, edit mode shifts the content and shows the check
 * box, and a CartoonMenuClickListener serves the menu button. Unlike albums, the cover is always
 * style 2, and its URL is built from the comic id rather than read from the model. The info line
 * shows the count with "话" and the formatted size.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 漫画item ViewHolder
 */
class CartoonItemHolder extends DownloadItemHolder<ParserPaints> {

    CartoonItemHolder(Context context, DownloadItemLayout itemLayout) {
        super(context, itemLayout);
    }

    @Override
    void bind(DownloadItemHolder holder, final ParserPaints paints, final boolean editMode) {
        holder.coverView.setNeedVoice(false);

        StateListDrawable drawable = new StateListDrawable();
        // Only pressed rows get the grey fill; other states match no entry and draw nothing.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor("#f3f3f3")));
        holder.itemView.setBackgroundDrawable(drawable);

        holder.checkBox.setOnCheckStateChangeListener(new ThreeStateCheckBox.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                paints.setCheckStatus(isChecked ? 1 : 0);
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
                    // Stores the inverse of the box's current state, then toggles the box to
                    // match. For example, 1 becomes 0, and anything else becomes 1.
                    paints.setCheckStatus(holder.checkBox.getCheckState() == 1 ? 0 : 1);
                    holder.checkBox.toggle();
                }
                if (itemListener != null) {
                    itemListener.onItemClick(paints);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.checkBox.setCheckState(paints.getCheckedStatus());
        // The else branch clears a translation that a recycled row may still carry from edit mode.
        if (editMode) {
            holder.contentLayout.setTranslationX(manageViewHeight);
        } else {
            holder.contentLayout.setTranslationX(0f);
        }
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

        holder.coverView.bindType(2);
        holder.coverView.setVisibility(View.VISIBLE);
        // An empty id builds the URL for 0. A non-numeric id makes Integer.parseInt throw
        // NumberFormatException. The 28 is passed to buildCoverUrl unchanged.
        String coverUrl = BookshelfSyncManager.buildCoverUrl(28,
                StringUtil.isEmpty(paints.mCartoonId) ? 0 : Integer.parseInt(paints.mCartoonId));
        Util.setCover(holder.coverView, coverUrl);
        if (!TextUtils.isEmpty(paints.mCartoonAuthor)) {
            holder.subtitleView.setText(paints.mCartoonAuthor);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        holder.titleView.setText(paints.mCartoonName);
        holder.badgeView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        // For example, a count of 30 yields "30话", four spaces, then the size from
        // Util.fastFileSizeToM.
        holder.infoView.setText(paints.count + "话" + "    " + Util.fastFileSizeToM(paints.storageSpace));

        // INVISIBLE keeps the button's layout space in edit mode.
        holder.menuButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        holder.menuButton.setOnClickListener(new CartoonMenuClickListener(this, holder, paints));
        holder.spacerView.getLayoutParams().height = dividerMinSize;
    }
}
