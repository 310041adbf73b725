package com.torbedor.iReader.account.Login.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spreads the sign-in buttons evenly across the row: the room the buttons leave is shared out
 * between them and the two ends.
 */
public class LoginPlatformRecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private final int count;

    public LoginPlatformRecyclerViewDecoration(int count) {
        // At least 1, so the first and last positions and the gap split keep their meaning.
        this.count = Math.max(1, count);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // A fixed layout width is preferred; before measuring, a wrap width is 0 and no offsets
        // are given.
        int itemWidth = view.getLayoutParams() != null && view.getLayoutParams().width > 0
                ? view.getLayoutParams().width : view.getMeasuredWidth();
        if (width <= 0 || itemWidth <= 0) {
            return;
        }
        // Width 1000, 4 buttons of 200: free 200, gap 40.
        int free = Math.max(0, width - itemWidth * count);
        int gap = free / (count + 1);
        int position = parent.getChildAdapterPosition(view);
        // Ends get a full gap, neighbours a half each: 40|20 ... 20|40. An odd gap splits 20 and
        // 21, still summing to it.
        outRect.left = position == 0 ? gap : gap / 2;
        outRect.right = position == count - 1 ? gap : gap - gap / 2;
    }
}
