package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;

import java.util.ArrayList;
import java.util.List;

/** A titled list of single-choice rows (speeds or sleep timers) shown in a bottom sheet. */
public class TTSSelectView extends LinearLayout {

    /**
     * which is the row's index in the list passed to setDataAndAddItem.
     */
    public interface OnTimingSelectedListener {
        void onTimingSelected(int which, TTSSelectBean bean);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#222222");
    private static final int COLOR_SELECTED = Color.parseColor("#E8554D");

    private final TextView mTitleView;
    private final List<TextView> mItemViews = new ArrayList<>();
    private List<TTSSelectBean> mData;
    /**
     * -1 means nothing is selected, so every row shows the normal colour.
     */
    private int mSelectedIndex = -1;
    private OnTimingSelectedListener mListener;

    public TTSSelectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setTextColor(COLOR_NORMAL);
        mTitleView.setGravity(Gravity.CENTER);
        int pad = dp(14);
        mTitleView.setPadding(pad, pad, pad, pad);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /** Sets the choices and the title and builds one row per choice. */
    public void setDataAndAddItem(List<TTSSelectBean> data, String title) {
        setTitle(title);
        // Only the choice rows are removed. The title stays as the first child.
        for (TextView v : mItemViews) {
            removeView(v);
        }
        mItemViews.clear();
        mData = data;
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // The loop index is copied into a final variable so each row's listener keeps its own
            // value.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(data.get(i).content);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(dp(20), 0, dp(20), 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(index);
                }
            });
            mItemViews.add(item);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
        }
        // The current selected index is kept across new data. An index that no longer fits leaves
        // every row unselected.
        refresh();
    }

    /** Marks the choice as selected without telling the listener. */
    public void setInitSelectedIndex(int index) {
        // Not range-checked. An out-of-range index just leaves every row unselected.
        mSelectedIndex = index;
        refresh();
    }

    /** Selects the choice and tells the listener. */
    public void selectItem(int index) {
        // No data or an out-of-range index is ignored, and the listener is not called.
        if (mData == null || index < 0 || index >= mData.size()) {
            return;
        }
        mSelectedIndex = index;
        refresh();
        if (mListener != null) {
            mListener.onTimingSelected(index, mData.get(index));
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setOnTimingSelectedListener(OnTimingSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Drops the listener and leaves the parent, so this view can be put into another sheet.
     */
    public void onRelease() {
        mListener = null;
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    private void refresh() {
        for (int i = 0; i < mItemViews.size(); i++) {
            boolean selected = i == mSelectedIndex;
            mItemViews.get(i).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            if (mData != null && i < mData.size()) {
                // The selected flag is written back into the beans. These can be the shared lists
                // from DataUtils, so the flags remain until those are released.
                mData.get(i).selected = selected;
            }
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
