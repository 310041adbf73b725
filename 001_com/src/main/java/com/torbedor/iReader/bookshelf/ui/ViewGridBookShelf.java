package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;

import app.lifecycle.AnimListener;
import app.lifecycle.ShelfChangeListener;

/**
 * The grid of the main shelf (BaseFAVFragment). A tap on a cell goes to the shelf's item click
 * listener with cursor 0 (the main shelf; folders report 1), a long press starts the drag-edit mode
 * through the book animator. A book dragged out of an open folder is handed over to this grid.
 */
public class ViewGridBookShelf extends AbsViewGridBookShelf {

    /** Told when the grid's drop target is reset. */
    public interface ResetListener {
        void onReset();
    }

    /** Told after the grid has drawn. */
    public interface DrawCallback {
        void onDrawn();
    }

    /** True while a book dragged on the shelf has not been put down yet. */
    public boolean dragging;

    private DrawCallback drawCallback;
    private ShelfChangeListener changeListener;
    private ViewShelfHeadParent headParent;
    /** The cell a dragged book hovers over, or null. */
    private BookImageView target;
    /** The top of the first visible cell, as the shelf last saw it while scrolling. */
    private int topOffset;

    public ViewGridBookShelf(Context context) {
        super(context);
        init();
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // The position is not passed on. 0 tells the listener the tap came from the
                    // main shelf, not a folder.
                    itemClickListener.onItemClick(view, 0);
                }
                // Tracked after the shelf has handled the tap.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long press switches the shelf into drag-edit mode with the pressed cell as
                // the anchor; it is consumed so no click follows.
                if (editMode || dragging || !(view instanceof BookImageView) || editBarHelper == null) {
                    // No drag starts while already editing or dragging, on a cell that is not a
                    // book, or with no animator set. False lets the press go on as a normal long
                    // press.
                    return false;
                }
                // The pressed position is recorded before the animator hears of the drag.
                dragPosition = position;
                editBarHelper.onDragStart((BookImageView) view, 0);
                return true;
            }
        });
    }

    @Override
    protected int getItemCount() {
        // Counts only the cells on screen, not every adapter item.
        return getChildCount();
    }

    /** From the top of a cell to the top of its cover. */
    @Override
    protected int getItemHeight() {
        return BookImageView.coverTopOffset;
    }

    public void setFragment(BaseFAVFragment fragment) {
        setFavFragment(fragment);
    }

    public void setDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    /** The listener told when a long press starts a drag (and when one ends). */
    public void setBookAnimator(AnimListener listener) {
        editBarHelper = listener;
    }

    public void setHeadParent(ViewShelfHeadParent headParent) {
        this.headParent = headParent;
    }

    public void setChangeListener(ShelfChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /** The space above the first row: the grid's top padding. */
    public int getHeaderHeight() {
        return getPaddingTop();
    }

    /** The grid shows its first row in full, and its head is not pulled down. */
    public boolean isAtTop() {
        // A head scrolled away means not at the top, even if the first row shows.
        if (headParent != null && headParent.getScrollY() != 0) {
            return false;
        }
        if (getChildCount() == 0) {
            // An empty grid counts as being at the top.
            return true;
        }
        // The first cell must be position 0 and must not sit above the top padding. A row partly
        // scrolled under the padding is not at the top.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    /** Stops a running fling, so the grid stands still. */
    public void resetScroll() {
        // A smooth scroll of zero distance takes the place of any fling in progress.
        smoothScrollBy(0, 0);
    }

    /** Forgets the book being dragged and the cell it hovers over. */
    public void clearDrag() {
        dragItem = null;
        dragActive = false;
        dragging = false;
        // resetTarget also releases the hovered cell's pressed look and redraws.
        resetTarget(null);
    }

    /** The cell a dragged book now hovers over; null clears it. */
    public void resetTarget(BookImageView view) {
        // The same cell again changes nothing and causes no redraw.
        if (target != view) {
            if (target != null) {
                // Only one cell shows pressed at a time, because the old one is released before
                // the new one is pressed.
                target.setPressedState(false);
            }
            target = view;
            if (target != null) {
                target.setPressedState(true);
            }
            invalidate();
        }
    }

    /**
     * A book dragged out of an open folder is put down on the shelf: this grid takes its drag view
     * over and tells the shelf that its books changed.
     */
    public void addDraggedBook(BookShelfBook book, BookDragView view) {
        dragItem = book;
        dragView = view;
        dragging = true;
        // The listener is told only after dragItem and dragView are in place.
        if (changeListener != null) {
            changeListener.onShelfChanged();
        }
    }

    /** The folder cell that shows the named folder, among the cells on screen, or null. */
    public BookImageView findFolderView(String folderName) {
        // A null name never matches a folder.
        if (folderName == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookImageView) {
                BookImageView view = (BookImageView) child;
                // Only cells on screen are searched, so a folder scrolled off gives null.
                if (view.isFolder && folderName.equals(view.getItemKey())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Cells read their theme drawables again (after a theme change) and are redrawn. */
    public void loadThemeDrawables() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookImageView) {
                ((BookImageView) child).invalidateView();
            }
        }
        invalidate();
    }

    /** The grid's side padding, as the shelf lays its cells out. */
    public void applyPadding() {
        // Top and bottom padding are kept, and only the sides take edgePaddingPx.
        setPadding(edgePaddingPx, getPaddingTop(), edgePaddingPx, getPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The callback runs after the children are drawn, on every draw of the grid.
        super.dispatchDraw(canvas);
        if (drawCallback != null) {
            drawCallback.onDrawn();
        }
    }
}
