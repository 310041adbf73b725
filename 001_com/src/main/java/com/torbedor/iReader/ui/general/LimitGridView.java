package com.torbedor.iReader.ui.general;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A grid of an adapter's views, at most {@link #setMaxRowCount(int)} rows. In mode 1 each row has
 * {@link #setFixedLineCount(int)} cells of equal width; in mode 0 cells keep their own width and
 * wrap to the next row when the row is full. Taps go to the item click listener (its parent
 * argument is null, as this is no AdapterView).
 */
public class LimitGridView extends ViewGroup {

    /**
     * Values for setGridViewMode.
     */
    public static final int MODE_FLOW = 0;
    public static final int MODE_FIXED = 1;

    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mItemClickListener;
    private int mMode = MODE_FLOW;
    private int mFixedLineCount = 1;
    private int mMaxRowCount = Integer.MAX_VALUE;
    private int mSpacingX;
    private int mSpacingY;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public LimitGridView(Context context) {
        super(context);
    }

    public LimitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridViewMode(int mode) {
        mMode = mode;
        requestLayout();
    }

    public void setFixedLineCount(int count) {
        // At least 1, so the cell width division never divides by zero.
        mFixedLineCount = Math.max(1, count);
        requestLayout();
    }

    public void setMaxRowCount(int count) {
        mMaxRowCount = Math.max(1, count);
        requestLayout();
    }

    public void setMinSpacingX(int spacing) {
        mSpacingX = spacing;
        requestLayout();
    }

    public void setMinSpacingY(int spacing) {
        mSpacingY = spacing;
        requestLayout();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    private void populate() {
        // Every data change rebuilds all children; no view is reused, as getView gets a null
        // convertView.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The item id is read at click time, from the adapter as it is then.
                        mItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        // Used only in fixed mode. Example: inner width 300, spacing 10, 3 cells: (300 - 20) / 3 =
        // 93; the integer remainder is left at the right.
        int cellWidth = (inner - mSpacingX * (mFixedLineCount - 1)) / mFixedLineCount;
        int rows = 0;
        int rowHeight = 0;
        int used = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mMode == MODE_FIXED) {
                // The cell width goes negative when the spacing is wider than the grid, so it is
                // held at 0.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            // The first child always opens row 1. In flow mode a child wider than the whole row
            // still gets a row of its own.
            boolean newRow = rows == 0
                    || (mMode == MODE_FIXED ? used >= mFixedLineCount : used + mSpacingX + child.getMeasuredWidth() > inner);
            if (newRow) {
                // Children past the last allowed row are not measured; onLayout gives them zero
                // size.
                if (rows == mMaxRowCount) {
                    break;
                }
                // Example: rows 40 and 50 high with spacing 8 make 40 + 8 + 50 = 98, plus padding.
                height += rowHeight + (rows > 0 ? mSpacingY : 0);
                rows++;
                rowHeight = 0;
                used = 0;
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // In flow mode used is the cells' widths plus the spacing between them: widths 100 and
            // 80 with spacing 10 make 190.
            used += mMode == MODE_FIXED ? 1 : (used == 0 ? 0 : mSpacingX) + child.getMeasuredWidth();
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int cellWidth = (inner - mSpacingX * (mFixedLineCount - 1)) / mFixedLineCount;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rows = 0;
        int inRow = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            boolean newRow = rows == 0
                    || (mMode == MODE_FIXED ? inRow >= mFixedLineCount : x + w > getPaddingLeft() + inner);
            if (newRow) {
                if (rows == mMaxRowCount) {
                    // Zero size, so children beyond the last row are not drawn.
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                if (rows > 0) {
                    y += rowHeight + mSpacingY;
                }
                rows++;
                x = getPaddingLeft();
                inRow = 0;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            // Fixed mode steps by the full cell width, so columns line up across rows.
            x += (mMode == MODE_FIXED ? cellWidth : w) + mSpacingX;
            inRow++;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
