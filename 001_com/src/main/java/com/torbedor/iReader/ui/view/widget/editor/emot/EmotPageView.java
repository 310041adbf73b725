package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情盘里的一页：表情包 sticker_info 中 [start, end) 这一段。
 * 文字表情包（type 0）按 sticker 的 row 值分行，每行的文字平分宽度；
 * 图片表情包按 pack.row × pack.col 排成格子。
 * 点中的表情交给外层的 {@link ZyEditorView#clickEmot(EmotPackInfo, EmotInfo)}。
 * 视图在 {@link #initView()} 时才建，{@link #recycle()} 时拆掉。
 */
@SuppressLint("ViewConstructor")
public class EmotPageView extends LinearLayout implements View.OnClickListener {

    private final EmotPackInfo mPack;
    private final int mStart;
    private final int mEnd;
    private boolean mInited;

    public EmotPageView(Context context, EmotPackInfo pack, int start, int end) {
        super(context);
        mPack = pack;
        // end is clamped to the list size, and a null pack or list gives 0. When end is not above
        // start, the page is empty.
        mStart = Math.max(0, start);
        mEnd = pack == null || pack.sticker_info == null ? 0 : Math.min(end, pack.sticker_info.size());
        setOrientation(VERTICAL);
        int pad = Util.dipToPixel(context, 12);
        setPadding(pad, pad, pad, pad);
    }

    public EmotPackInfo getPack() {
        return mPack;
    }

    public void initView() {
        // Calling initView again does nothing until recycle() clears mInited.
        if (mInited || mPack == null) {
            return;
        }
        mInited = true;
        removeAllViews();
        if (mPack.type == 0) {
            buildCharRows();
        } else {
            buildGrid();
        }
    }

    private void buildCharRows() {
        List<EmotInfo> row = new ArrayList<>();
        // Only a starting value. The first item never closes a line because the row is still
        // empty.
        int lastRow = Integer.MIN_VALUE;
        for (int i = mStart; i < mEnd; i++) {
            EmotInfo item = mPack.sticker_info.get(i);
            // A new line starts whenever the row value changes, so items must be sorted by row.
            // Rows 1,1,2,1 give three lines.
            if (!row.isEmpty() && item.row != lastRow) {
                addRow(row);
                row = new ArrayList<>();
            }
            row.add(item);
            lastRow = item.row;
        }
        if (!row.isEmpty()) {
            addRow(row);
        }
    }

    private void buildGrid() {
        // Reads pack.col directly. A col of 0 or less puts one emoticon on each line.
        int cols = Math.max(1, mPack.col);
        List<EmotInfo> row = new ArrayList<>();
        for (int i = mStart; i < mEnd; i++) {
            row.add(mPack.sticker_info.get(i));
            if (row.size() == cols) {
                addRow(row);
                row = new ArrayList<>();
            }
        }
        if (!row.isEmpty()) {
            // 最后一行不满时补空位，格子宽度保持一致
            while (row.size() < cols) {
                row.add(null);
            }
            addRow(row);
        }
    }

    private void addRow(List<EmotInfo> items) {
        Context context = getContext();
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        for (EmotInfo item : items) {
            View cell = item == null ? new View(context) : createCell(context, item);
            // Width 0 with weight 1 makes the cells share the line's width equally.
            line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Lines share the page's height equally.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private View createCell(Context context, EmotInfo item) {
        View cell;
        if (mPack.type == 0) {
            TextView text = new TextView(context);
            text.setText(item.sticker_str);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setTextColor(ThemeManager.getInstance().getColor(R.color.color_common_text_primary));
            cell = text;
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int h = Util.dipToPixel(context, mPack.show_height > 0 ? mPack.show_height : 50);
            image.setMinimumHeight(h);
            image.setAdjustViewBounds(true);
            image.setMaxHeight(h);
            ZyEditorHelper.setBitmap(image, true, item.id, item.sticker_url);
            cell = image;
        }
        // onClick reads this tag. Blank cells have no tag and no listener.
        cell.setTag(item);
        cell.setOnClickListener(this);
        cell.setContentDescription(item.name);
        return cell;
    }

    public void recycle() {
        mInited = false;
        removeAllViews();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof EmotInfo)) {
            return;
        }
        ZyEditorView editor = findEditorView();
        if (editor != null) {
            editor.clickEmot(mPack, (EmotInfo) tag);
        }
    }

    /**
     * Walks up through all ancestors because the page is nested inside the picker. If no editor is
     * found, the click is ignored.
     */
    private ZyEditorView findEditorView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ZyEditorView) {
                return (ZyEditorView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
