/*
 * Abstract bookshelf title bar whose subclasses build their layout in initView, which each of the
 * three constructors calls. Items are told apart by Integer tags. The shared click handler passes
 * the tag to an optional listener and then records the click for analytics.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

import app.signin.SignInfo;

public abstract class BaseShelfTitleBar extends LinearLayout implements OnThemeChangedListener, View.OnClickListener {
    public static final int TAG_ITEM_0 = 0;
    public static final int TAG_ITEM_1 = 1;
    public static final int TAG_ITEM_2 = 2;
    public static final int TAG_ITEM_3 = 3;
    public static final int TAG_ITEM_4 = 4;

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int tag);
    }

    public BaseShelfTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public BaseShelfTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseShelfTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs inside the superclass constructor, before a subclass's own field initializers have run,
     * so it must not rely on them.
     */
    protected abstract void initView(Context context);

    /**
     * These hooks do nothing here; subclasses override the ones they need.
     */
    public void bindData(SignInfo data) {
    }

    public void refreshState() {
    }

    @Override
    public void onThemeChanged(boolean isNight) {
    }

    public View getMoreMenuView() {
        // Returns null when the subclass layout has no view with this id.
        return findViewById(R.id.Id_shelf_menu_more);
    }

    public boolean supportsMultiSelect() {
        return true;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The clicked view's tag must be an Integer such as the TAG_ITEM constants. A missing
            // tag fails on unboxing, and a tag of another type fails the cast.
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
