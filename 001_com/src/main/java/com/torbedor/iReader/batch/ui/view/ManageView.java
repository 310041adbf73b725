package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar above a download list: what the list holds, and the button that enters manage mode.
 * In manage mode it offers select all / none and leaving manage mode.
 */
public class ManageView extends LinearLayout {

    /** What the bar asks of its list. */
    public interface ManageViewListener {
        void onEnterManage();

        void onExitManage();

        void onSelectAll(boolean isSelectAll);

        void onStartAll();

        void onPauseAll();

        void onSortChange();
    }

    private final TextView infoView;
    private final TextView selectAllView;
    private final TextView manageView;

    private ManageViewListener listener;
    private boolean manageMode;
    private boolean allSelected;

    public ManageView(Context context) {
        this(context, null);
    }

    public ManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order of adding sets the left-to-right order. Only the info text has weight 1 and
        // takes the free width; the two buttons wrap their text at the right end.
        infoView = addText(context, 1f);
        selectAllView = addText(context, 0f);
        manageView = addText(context, 0f);
        selectAllView.setVisibility(GONE);
        selectAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag before calling the listener, so it receives the new value.
                setAllSelected(!allSelected);
                if (listener != null) {
                    listener.onSelectAll(allSelected);
                }
            }
        });
        manageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar switches its own mode before telling the listener, so isManageMode
                // already returns the new mode inside the callback.
                if (manageMode) {
                    exitManageMode();
                    if (listener != null) {
                        listener.onExitManage();
                    }
                } else {
                    enterManageMode();
                    if (listener != null) {
                        listener.onEnterManage();
                    }
                }
            }
        });
        // This sets the first labels: the manage text comes from exitManageMode and the select-all
        // text from setAllSelected.
        resetManageState();
    }

    private TextView addText(Context context, float weight) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(0xFF222222);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        text.setPadding(pad, 0, pad, 0);
        // A weighted child gets width 0, so its width comes from the weight alone.
        addView(text, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
        text.setGravity(Gravity.CENTER_VERTICAL);
        return text;
    }

    public void setListener(ManageViewListener listener) {
        this.listener = listener;
    }

    /** Whether the list may be managed at all. */
    public void setManageEnabled(boolean enabled) {
        // Hiding the button does not leave manage mode if the bar is already in it.
        manageView.setVisibility(enabled ? VISIBLE : GONE);
    }

    /** Shows what the list holds: its title and how many chapters (type 28 comics, else audio). */
    public void updateInfo(int count, String title, int type) {
        // A null or empty title shows only the count and unit, e.g. 12 and the unit; a title adds
        // two spaces before them.
        String unit = type == 28 ? "话" : "集";
        StringBuilder info = new StringBuilder();
        if (title != null && title.length() > 0) {
            info.append(title).append("  ");
        }
        info.append(count).append(unit);
        infoView.setText(info);
    }

    public boolean isManageMode() {
        return manageMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Sets the flag and label only; the listener is not told.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        selectAllView.setText(allSelected ? "取消全选" : "全选");
    }

    private void enterManageMode() {
        manageMode = true;
        manageView.setText("完成");
        selectAllView.setVisibility(VISIBLE);
    }

    /** Leaves manage mode without telling the listener. */
    public void exitManageMode() {
        manageMode = false;
        manageView.setText("管理");
        selectAllView.setVisibility(GONE);
    }

    /** Back to the state outside manage mode, nothing selected. */
    public void resetManageState() {
        exitManageMode();
        setAllSelected(false);
    }
}
