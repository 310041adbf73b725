/*
 * The bottom action bar of the bookshelf edit mode. It inflates bookshelf_bottom_bar_content and
 * tags six buttons with numbers. All six share one click handler that forwards the view to a
 * ButtonClickListener and records the click for analytics. The red dot on the "more" button comes
 * from an SPHelper flag, and the first click on that button clears it. The enable helpers recurse
 * through the view tree but always leave the sort button enabled.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;

import app.lifecycle.ButtonClickListener;

/**
 * 书架整理菜单初始化，点击，状态改变
 */
public class BottomRelativeLayout extends ThemeLinearLayout {

    /**
     * SPHelper key for the red dot; it defaults to true, so the dot shows until "more" is clicked
     * once.
     */
    private final String redPointKey = "key_more_red_point";
    private View deleteLayout;
    private View moveLayout;
    private View sortLayout;
    private View addToBooklistLayout;
    private View detailLayout;
    private View moreLayout;
    private TextView countText;
    private View redPoint;
    private ButtonClickListener clickListener;
    /**
     * Until setClickListener is called, clicks are only tracked, and the red dot is left alone.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (clickListener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            clickListener.onClick(v);
            // The flag is written as false so the dot stays hidden when the bar is inflated again.
            if (v == moreLayout) {
                if (redPoint.getVisibility() == VISIBLE) {
                    redPoint.setVisibility(GONE);
                    SPHelper.getInstance().setBoolean(redPointKey,false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public BottomRelativeLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BottomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookshelf_bottom_bar_content, this);

        countText = (TextView) findViewById(R.id.tv_count);
        Util.setContentDesc(countText,"bookshelf_delete_num");

        deleteLayout = findViewById(R.id.tv_delete_layout);
        moveLayout = findViewById(R.id.tv_move_layout);
        sortLayout = findViewById(R.id.tv_sort_book);
        addToBooklistLayout = findViewById(R.id.tv_add_to_booklist_layout);
        detailLayout = findViewById(R.id.tv_detail_layout);
        moreLayout = findViewById(R.id.tv_more_layout);

        redPoint = this.findViewById(R.id.red_point);
        redPoint.setVisibility(SPHelper.getInstance().getBoolean(redPointKey,true) ? VISIBLE : GONE);

        // The views themselves go to the listener, so these tags are what tell the six buttons
        // apart for code that reads getTag.
        deleteLayout.setTag(1);
        moveLayout.setTag(2);
        sortLayout.setTag(12);
        addToBooklistLayout.setTag(6);
        detailLayout.setTag(3);
        moreLayout.setTag(5);

        deleteLayout.setOnClickListener(onClickListener);
        moveLayout.setOnClickListener(onClickListener);
        sortLayout.setOnClickListener(onClickListener);
        addToBooklistLayout.setOnClickListener(onClickListener);
        detailLayout.setOnClickListener(onClickListener);
        moreLayout.setOnClickListener(onClickListener);

        Drawable countBackground = APP.getResources().getDrawable(R.drawable.bookshelf_edit_del_bg);
        countText.setBackgroundDrawable(countBackground);
    }

    /**
     * 设置加入书单按钮及其子view是否可用
     */
    public void setAddToBooklistEnabled(boolean b) {
        if (addToBooklistLayout != null)
            setChildrenEnabled(addToBooklistLayout, b);
    }

    /**
     * Recurses through every descendant. The sort child is always set enabled; its siblings and
     * the container keep the requested state.
     */
    public void setChildrenEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);
                int id = child.getId();
                // A tv_sort_book child gets true whatever is requested, and so do its own
                // descendants through the recursion. setAllEnabled(false) therefore disables
                // delete, move and the others but leaves sort enabled.
                setChildrenEnabled(child, id == R.id.tv_sort_book || enabled);
            }
        }
        // The view passed in takes the requested state itself, after its children have been set.
        view.setEnabled(enabled);
    }

    @SuppressLint("SetTextI18n")
    public void hideCount(int count) {
        // The count argument is ignored; the call only hides the count text.
        countText.setVisibility(View.GONE);
    }

    public void setMoveVisibility(int visibility) {
        moveLayout.setVisibility(visibility);
    }

    public void setClickListener(ButtonClickListener listener) {
        this.clickListener = listener;
    }

    public void enableMore() {
        setChildrenEnabled(moreLayout, true);
    }

    public void setAllEnabled(boolean flag){
        setChildrenEnabled(this, flag);
    }
}
