/*
 * Shows a row of up to four recommendation items on top of BaseItemRowLayout, with equal widths
 * and 12dp spacing. setBooks binds books to the existing item views and hides the unused ones.
 * After layout each view reports how many columns it needs, and the largest, capped at 2, is
 * applied to every item.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class QuitRecommendListLayout extends BaseItemRowLayout {

    /**
     * Column count last applied to the children; 0 means none yet, so the first updateColumns call
     * always applies, since the computed value is at least 1.
     */
    private int columns = 0;
    /**
     * Largest column count reported by any bound item since the last setBooks.
     */
    private int maxColumns = 1;
    private List<RecommendBookInfo> books = new ArrayList<>();

    public QuitRecommendListLayout(Context context) {
        super(context);
        initView();
    }

    @Override
    View createItemView(Context context, int orientation) {
        return new RecommendBookItemView(context);
    }

    private void updateColumns() {
        // Example: items reporting 1, 3 and 2 give maxColumns 3, capped to 2, and all four views
        // get 2, hidden ones included.
        int columns = Math.min(2, maxColumns);
        if (this.columns != columns) {
            this.columns = columns;
            final int count = getItemCount();
            for (int i = 0; i < count; i++) {
                ((RecommendBookItemView) getChildAt(i)).setColumnCount(this.columns);
            }
        }
    }

    private void initView() {
        final int paddingSmall = Util.dipToPixel2(6);
        final int paddingMedium = Util.dipToPixel2(8);
        final int paddingBig = Util.dipToPixel2(12);
        final int paddingLarge = Util.dipToPixel2(20);

        setEqualWidth(true);
        setPadding(paddingLarge, paddingMedium, paddingLarge, paddingSmall);
        // Four item views, so setBooks binds at most four books.
        setItemCount(4);
        setItemSpacing(paddingBig);
    }

    /**
     * Columns reset to 1 so a new list recomputes them from its own items; the list of books is
     * cleared first, so it holds only the entries of the current call.
     */
    public void setBooks(ArrayList<RecommendBookInfo> books) {
        maxColumns = 1;
        columns = 0;
        this.books.clear();
        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            final RecommendBookItemView child = (RecommendBookItemView) getChildAt(i);
            // Books beyond the item count are ignored and not stored.
            if (i < books.size()) {
                final RecommendBookInfo book = books.get(i);
                child.bind(book);
                this.books.add(book);
                // Measured after layout, then applied to all children
                child.contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the child is laid out, so getColumnCount reflects its
                        // measured content; each posted run may raise maxColumns and apply it
                        // again.
                        maxColumns = Math.max(maxColumns, child.getColumnCount());
                        updateColumns();
                    }
                });
                child.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the slot, so the visible items keep their width and place. With
                // an empty list no run is posted, so columns stays 0 and the children keep their
                // previous column count.
                child.setVisibility(INVISIBLE);
            }
        }
    }

    public List<RecommendBookInfo> getBooks() {
        // Returns the internal list itself, which the next setBooks clears and refills.
        return books;
    }
}
