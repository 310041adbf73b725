package com.torbedor.iReader.read.history.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the section header of the visible part of a list pinned at the top: the header row that
 * precedes the first visible row is drawn over the list, pushed up by the next header.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private final List<Integer> stickyPositions = new ArrayList<>();

    public void setStickyPositions(List<Integer> positions) {
        stickyPositions.clear();
        if (positions != null) {
            stickyPositions.addAll(positions);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (stickyPositions.isEmpty() || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int header = -1;
        for (int p : stickyPositions) {
            if (p <= first) {
                header = p;
            } else {
                break;
            }
        }
        if (header < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(header);
        View headerView = holder == null ? null : holder.itemView;
        if (headerView == null) {
            headerView = cachedHeaderPosition == header ? cachedHeader : null;
        } else {
            cachedHeader = headerView;
            cachedHeaderPosition = header;
        }
        if (headerView == null || headerView.getWidth() == 0 || headerView.getHeight() == 0) {
            return;
        }
        int offset = 0;
        int nextIndex = stickyPositions.indexOf(header) + 1;
        if (nextIndex < stickyPositions.size()) {
            RecyclerView.ViewHolder next = parent.findViewHolderForAdapterPosition(stickyPositions.get(nextIndex));
            if (next != null && next.itemView.getTop() < headerView.getHeight()) {
                offset = next.itemView.getTop() - headerView.getHeight();
            }
        }
        Bitmap bitmap = holder == null ? cachedBitmap : snapshot(headerView);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, offset, null);
        }
    }

    private View cachedHeader;
    private int cachedHeaderPosition = -1;
    private Bitmap cachedBitmap;
    private View cachedBitmapView;
    private CharSequence cachedText;

    private Bitmap snapshot(View view) {
        CharSequence text = view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() : null;
        if (cachedBitmap != null && cachedBitmapView == view && (text == null || text.equals(cachedText))
                && cachedBitmap.getWidth() == view.getWidth() && cachedBitmap.getHeight() == view.getHeight()) {
            return cachedBitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        cachedBitmap = bitmap;
        cachedBitmapView = view;
        cachedText = text == null ? null : text.toString();
        return bitmap;
    }
}
