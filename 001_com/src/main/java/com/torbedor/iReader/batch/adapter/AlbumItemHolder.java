/*
 * Binds one downloaded voice album to a shared list row. Check-box and row clicks are wired to the
 * holder's ItemActionListener, and the row is laid out for edit or normal mode. It fills the
 * cover, title, subtitle and a count-plus-size line, then attaches an AlbumMenuClickListener to
 * the menu button. The album's mAlbumType picks the cover style and which text goes in the
 * subtitle. Every listener is set anew on each bind, so a recycled row acts on the album it was
 * last bound to.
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
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 朗读段落市场书籍item ViewHolder
 */
class AlbumItemHolder extends DownloadItemHolder<VoiceAlbumInfo> {

    AlbumItemHolder(Context context, DownloadItemLayout itemLayout) {
        super(context, itemLayout);
    }

    @Override
    void bind(DownloadItemHolder holder, final VoiceAlbumInfo album, final boolean editMode) {
        holder.coverView.setNeedVoice(false);

        // Only the pressed state gets the light grey fill; any other state matches no entry, so
        // the row draws no background.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor("#f3f3f3")));
        holder.itemView.setBackgroundDrawable(drawable);

        holder.checkBox.setOnCheckStateChangeListener(new ThreeStateCheckBox.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                album.setCheckStatus(isChecked ? 1 : 0);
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
                    // Stores the opposite of the box's current state before toggling it, so the
                    // model matches the box afterwards. For example, state 1 stores 0, and any
                    // other state stores 1.
                    album.setCheckStatus(holder.checkBox.getCheckState() == 1 ? 0 : 1);
                    holder.checkBox.toggle();
                }
                if (itemListener != null) {
                    itemListener.onItemClick(album);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.checkBox.setCheckState(album.getCheckedStatus());
        // Edit mode shifts the content right by manageViewHeight pixels while the check box is
        // shown. Normal mode resets the shift to 0, because a recycled row may still carry it.
        if (editMode) {
            holder.contentLayout.setTranslationX(manageViewHeight);
        } else {
            holder.contentLayout.setTranslationX(0f);
        }
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // An empty type counts as 0, which matches neither branch below. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        int albumType = TextUtils.isEmpty(album.mAlbumType) ? 0 : Integer.parseInt(album.mAlbumType);
        // Type 27 uses cover style 1 with the speaker description as subtitle. Type 26 uses style
        // 2 with the author. A blank or empty text hides the subtitle.
        if (albumType == 27) {
            holder.coverView.bindType(1);
            String description = album.getAlbumSpeakerDesc();
            if (!StringUtil.isBlank(description)) {
                holder.subtitleView.setText(description);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
        } else if (albumType == 26) {
            holder.coverView.bindType(2);
            if (!TextUtils.isEmpty(album.getTingAuthor())) {
                holder.subtitleView.setText(album.getTingAuthor());
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
        }
        holder.coverView.setVisibility(View.VISIBLE);
        Util.setCover(holder.coverView, album.mCoverPic);
        // Writes back into the album itself, so later reads of mAlbumName also see the single
        // space.
        if(TextUtils.isEmpty(album.mAlbumName)){
            album.mAlbumName = " ";	//如果名字为空显示默认title
        }
        holder.titleView.setText(album.mAlbumName);
        holder.badgeView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        // For example, a count of 12 yields "12集", four spaces, then the size as formatted by
        // Util.fastFileSizeToM.
        holder.infoView.setText(album.count + "集" + "    " + Util.fastFileSizeToM(album.storageSpace));

        // INVISIBLE rather than GONE keeps the button's layout space while in edit mode.
        holder.menuButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        holder.menuButton.setOnClickListener(new AlbumMenuClickListener(this, album, holder));
        holder.spacerView.getLayoutParams().height = dividerMinSize;
    }
}
