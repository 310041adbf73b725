package com.torbedor.iReader.read.history.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Even gaps between the cells of a grid (the same spacing between columns and between rows). */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // The column comes from the position alone, so every item is taken to fill exactly one
        // span.
        int column = position % spanCount;
        // Each cell gives up spacing*(n-1)/n in all, so cells stay equally wide. With spacing 30
        // and 3 columns, left/right are 0/20, 10/10 and 20/0, and every gap is 30.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first row gets no top gap, so the grid starts flush.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
