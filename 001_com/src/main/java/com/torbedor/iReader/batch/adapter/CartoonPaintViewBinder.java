/*
 * Binds one CartoonPaint into a download-list row, setting its layout, check box, click handling
 * and overflow menu. In edit mode the content slides aside to reveal the check box, and row clicks
 * flip the paint's check status before notifying itemListener. The menu button hands the same
 * binder, holder and paint to PaintMenuClickListener, whose popup leads to DeleteClickListener.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.tools.Util;

class CartoonPaintViewBinder extends DownloadItemHolder<CartoonPaint> {

    CartoonPaintViewBinder(Context context, DownloadItemLayout itemLayout) {
        super(context, itemLayout);
    }

    @Override
    void bind(final DownloadItemHolder holder, final CartoonPaint paint, final boolean editable) {
        holder.contentLayout.setPadding(padding_large, padding_middle, padding_large, 0);

        holder.coverView.setNeedVoice(false);
        StateListDrawable backgroundDrawable = new StateListDrawable();
        // Only the pressed state gets a drawable, so the row shows a light gray while pressed and
        // no background otherwise.
        backgroundDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
        holder.itemView.setBackgroundDrawable(backgroundDrawable);

        ((FrameLayout.LayoutParams) holder.checkBox.getLayoutParams()).topMargin = padding_large;
        holder.checkBox.setOnCheckStateChangeListener(new ThreeStateCheckBox.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                paint.setCheckStatus(isChecked ? 1 : 0);
                if (itemListener != null) {
                    itemListener.onCheckChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (editable) {
                    // The paint takes the opposite of the box's current state before toggle()
                    // flips the box, e.g. a box at 1 sets the paint to 0.
                    paint.setCheckStatus(holder.checkBox.getCheckState() == 1 ? 0 : 1);
                    holder.checkBox.toggle();
                }
                if (itemListener != null) {
                    itemListener.onItemClick(paint);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.checkBox.setCheckState(paint.getCheckedStatus());
        if (editable) {
            // Shifting the content by manageViewHeight makes room for the check box that becomes
            // visible below.
            holder.contentLayout.setTranslationX(manageViewHeight);
        } else {
            holder.contentLayout.setTranslationX(0);
        }
        holder.checkBox.setVisibility(editable ? View.VISIBLE : View.GONE);

        holder.subtitleView.setVisibility(View.GONE);
        holder.coverView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.VISIBLE);
        holder.titleView.setText(paint.mPaintName);
        holder.titleView.setMaxLines(1);
        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);

        holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        holder.infoView.setText(Util.fastFileSizeToM(paint.mPaintSize));

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift in
        // edit mode.
        holder.menuButton.setVisibility(editable ? View.INVISIBLE : View.VISIBLE);
        holder.menuButton.setOnClickListener(new PaintMenuClickListener(this, holder, paint));

        holder.spacerView.getLayoutParams().height = dividerMinSize;
    }
}
