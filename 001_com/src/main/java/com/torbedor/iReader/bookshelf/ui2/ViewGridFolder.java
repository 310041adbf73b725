/*
 * Handles long-press drag-and-drop reordering of books inside a folder grid. A long press copies
 * the pressed cell into a bitmap and shows it in a full-screen popup on a floating drag view. That
 * view reports touches through dragTouchListener and animation progress through dragStateListener.
 * While the finger moves, handleDragMove picks a drop slot after a dwell delay, and
 * moveBookInFolder rewrites shelf orders in the database and animates the shift.
 * autoScrollRunnable scrolls the grid near its edges, and dragging above the grid hands the book
 * to the drop listener. Fields such as pressedPosition, isDragging, isLayoutEnabled and
 * mAnimationEnded gate each step.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookItem;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.lifecycle.AnimationEndCallback;
import app.lifecycle.DismissCallback;
import app.lifecycle.DragStateListener;
import app.lifecycle.DragTouchListener;
import app.lifecycle.FolderAdapter;
import app.lifecycle.FolderChangeListener;
import app.lifecycle.DragHideListener;

import app.bookshelf.listener.BookDragListener;
import app.bookshelf.listener.BookImageListener;

/**
 * 负责处理文件夹内所有的拖拽逻辑
 */

public class ViewGridFolder extends AbsViewGridBookShelf {
    /**
     * Scopes the shelf-order updates in moveBookInFolder and is the argument sent to
     * folderChangeListener.
     */
    private String folderId;
    /**
     * When set, receives the book and drag view once the finger leaves the top of the grid (see
     * handleDrag).
     */
    private BookDragListener dropListener;
    private FolderChangeListener folderChangeListener;

    /**
     * Handed to the drag view in handleDrag so the drop listener's side can close this grid's
     * popup after taking over the book.
     */
    private DismissCallback dismissCallback = new DismissCallback() {

        @Override
        public void onDismiss() {
            dismissPopup();
        }
    };

    /**
     * animateType 1 marks a drag-view animation as started and 2 as ended; handleDragMove and
     * moveBookInFolder do nothing while mAnimationEnded is false. On end, type is the code passed
     * to startMoveAnimation: 21 from startDrag, 22 and 23 from animateDragToTarget.
     */
    private DragStateListener dragStateListener = new DragStateListener() {

        @Override
        public void onDragState(int animateType, int type, int targetObject) {
            switch (animateType) {
                case 1:
                    mAnimationEnded = false;
                    break;
                case 2:
                    mAnimationEnded = true;
                    switch (type) {
                        // Pick-up animation finished: the cell can be reported as selected.
                        case 21:
                            dragView.animating = false;
                            notifyItemSelected();
                            break;
                        // Returned to a visible cell: clear the drag slot, show the original cell
                        // again and close the popup shortly after.
                        case 22:
                            stopAutoScroll();

                            shelfAdapter = (FolderAdapter) getAdapter();
                            if (shelfAdapter != null) {
                                // -100 clears the dragged position
                                shelfAdapter.setDragPosition(-100);
                            }

                            // pressedPosition is an adapter position, so subtracting the first
                            // visible position gives the child index.
                            BookImageFolderView childAt = (BookImageFolderView) getChildAt(pressedPosition - getFirstVisiblePosition());

                            if (childAt != null) {
                                childAt.setVisibility(View.VISIBLE);
                            }

                            dismissPopupDelayed();

                            break;
                        // Returned toward a cell that is scrolled off screen: there is no child to
                        // make visible, so only the drag slot and popup are cleared.
                        case 23:

                            stopAutoScroll();

                            shelfAdapter = (FolderAdapter) getAdapter();
                            if (shelfAdapter != null) {
                                shelfAdapter.setDragPosition(-100);
                            }

                            dismissPopupDelayed();

                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * actionType 1 is a move of the drag, handled by handleDrag. actionType 2 flies the drag view
     * back to its slot.
     */
    private DragTouchListener dragTouchListener = new DragTouchListener() {

        @Override
        public void onDragTouch(int actionType, MotionEvent event) {
            switch (actionType) {
                case 2:
                    animateDragToTarget();
                    break;
                case 1:
                    handleDrag(event);
                    break;
                default:
                    break;
            }
        }
    };

    public ViewGridFolder(Context context) {
        super(context);
        initView(context);
    }

    public ViewGridFolder(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ViewGridFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Uses the child at pressedPosition; nothing is reported if that cell is scrolled off screen
     * or no listener is set.
     */
    private void notifyItemSelected() {
        BookImageFolderView view = (BookImageFolderView) getChildAt(pressedPosition - getFirstVisiblePosition());

        if (dragHelper != null && view != null) {
            dragHelper.onItemSelected(view, 1);
        }
    }

    private void notifyItemDeselected() {
        BookImageFolderView view = (BookImageFolderView) getChildAt(pressedPosition - getFirstVisiblePosition());

        if (dragHelper != null && view != null) {
            dragHelper.onItemDeselected(view, 1);
        }
    }

    /**
     * Re-posts itself every 10 ms while the finger stays in an edge band and the grid can still
     * scroll that way. isDragging stays true meanwhile, which keeps handleDragMove from reordering
     * during the scroll.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {

            if (PluginRely.isDebuggable()) {
                LOG.I("shelf_grid_folder", "mMoveY:" + touchDownY
                        + "\n delta:" + (getHeight() - BookImageView.VIEW_HEIGHT / 2)
                        + "\n getHeight:" + getHeight()
                        + "\n mTopScrollArea:" + scrollOffset
                        + "\n getChildAt(0).getTop():" + getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop() + "---" + getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom()
                        + "\n BookImageFolderView.HEIGHT:" + BookImageFolderView.HEIGHT
                        + "\n getFirstVisiblePosition:" + getFirstVisiblePosition() + "--getLastVisiblePosition: " + getLastVisiblePosition());
            }

            // Bottom band: the lowest half book-height of the view. A finger above it skips to the
            // top-band check.
            if (dragView != null
                    && dragView.isShown()
                    && (touchDownY <= getHeight()
                    - BookImageView.VIEW_HEIGHT / 2)) {

                // nothing
            } else if (dragView != null && dragView.isShown()) {

                if (touchDownY > getHeight()
                        - BookImageView.VIEW_HEIGHT / 2) {

                    // Scrolls down only if the last item is not yet visible or the last row still
                    // reaches past the bottom padding.
                    if ((getLastVisiblePosition() != getCount() - 1)
                            || ((getChildAt(getLastVisiblePosition()
                            - getFirstVisiblePosition()).getBottom() + getPaddingBottom()) > getHeight())) {
                        isDragging = true;
                        final int distance = DRAG_SPACING;
                        if (PluginRely.isDebuggable()) {
                            LOG.D("shelf_grid_folder", "我scrollBy: "
                                    + distance);
                        }

                        smoothScrollBy(distance, 10);

                        postDelayed(autoScrollRunnable, 10);

                        return;
                    }
                }
            }

            // Top band: the first scrollOffset pixels (25 dp, set in initView).
            if (dragView != null
                    && dragView.isShown()
                    && (touchDownY >= scrollOffset)) {

                // nothing
            } else if (dragView != null && dragView.isShown()) {

                if (touchDownY < scrollOffset) {
                    // Scrolls up only if earlier rows exist or the first row is partly hidden
                    // above the top.
                    if ((getFirstVisiblePosition() != 0)
                            || (getChildAt(0).getTop() < 0)) {
                        isDragging = true;

                        int distance = -DRAG_SPACING;

                        // Near the top the step is shortened to the hidden amount. For example,
                        // with a DRAG_SPACING of 20 and a first-row top of -8, it scrolls by -8
                        // and lands the row exactly at 0.
                        if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() < getPaddingTop() && getChildAt(0).getTop() > distance) {
                            distance = getChildAt(0).getTop();
                        }
                        smoothScrollBy(distance, 10);

                        if (PluginRely.isDebuggable()) {
                            LOG.D("shelf_grid_folder", "我scrollBy1111: "
                                    + distance);
                        }

                        postDelayed(autoScrollRunnable, 10);

                        return;
                    }
                }
            }

            // Reached only when neither band applies, which ends the auto-scroll loop.
            isDragging = false;

        }
    };

    /**
     * Cancels any pending scroll step and re-enables reordering in handleDragMove.
     */
    public void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
        isDragging = false;
    }

    /**
     * popupWindow is cleared in finally, so it is null afterwards even if dismiss throws.
     */
    private void dismissPopup() {
        try {
            if ((popupWindow != null) && popupWindow.isShowing()) {

                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            popupWindow = null;
        }
    }

    /**
     * Closes the popup 250 ms after the return animation reports its end.
     */
    private void dismissPopupDelayed() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissPopup();
            }

        }, 250);
    }

    /**
     * Ignored while a drag animation runs, while a reorder is still laying out (isLayoutEnabled
     * false) or while auto-scrolling.
     */
    public void handleDragMove(MotionEvent event) {

        if (!mAnimationEnded) {
            return;
        }

        if (!this.isLayoutEnabled) {
            return;
        }

        if (!this.isDragging) {
            // Each move starts the edge check; the runnable stops itself once the finger is
            // outside both bands.
            postDelayed(autoScrollRunnable, 10);
            long time = event.getEventTime();
            // Finger speed in pixels per second. For example, 30 px over 50 ms gives 600. Equal
            // timestamps give an infinite float, which casts to Integer.MAX_VALUE and is treated
            // as too fast.
            int touchVelocity = (int) (Math.abs(touchDownY - lastTouchY) * 1000.0F / (time - lastEventTime));
            // Fast moves reset the hovered slot, so the dwell timer restarts once the finger slows
            // down.
            if (touchVelocity > touchSlop * 3) {
                this.activePosition = INVALID_POSITION;
                return;
            }

            int dropPosition = getDropPosition((int) touchDownX, (int) touchDownY);
            if (dropPosition != pressedPosition && dropPosition != INVALID_POSITION) {
                // The dwell timer restarts whenever the hovered slot changes, so a slot must be
                // held longer than DROP_DELAY before any move.
                if (dropPosition != activePosition) {
                    downTime = time;
                }
                if (time - downTime > DROP_DELAY) {
                    BookImageFolderView targetView = (BookImageFolderView) getChildAt(dropPosition - getFirstVisiblePosition());
                    // Moving forward onto the first column while the finger is near that cell's
                    // left edge is ignored. With 3 columns, hovering slot 3 just inside its left
                    // edge does nothing, which avoids jumping a row at the boundary.
                    if (dropPosition > pressedPosition
                            && dropPosition % getNumColumns() == 0
                            && touchDownX < targetView.getLeft() + BookImageView.PADDING_LEFT + EDGE_MARGIN) {
                        return;
                    } else if (dropPosition < pressedPosition
                            && (dropPosition + 1) % getNumColumns() == 0
                            && touchDownX > targetView.getRight() - BookImageView.PADDING_RIGHT - EDGE_MARGIN) {
                        return;
                    }

                    // Moving forward with the finger over the left part of the target inserts
                    // before it. For example, dragging from 2 over the left of slot 5 moves the
                    // book to 4.
                    if (dropPosition > pressedPosition
                            && touchDownX < targetView.getRight() - BookImageView.PADDING_RIGHT - EDGE_MARGIN
                            && touchDownY < targetView.getBottom()) {
                        dropPosition = dropPosition - 1;
                    }
                    if (dropPosition != pressedPosition) {
                        moveBookInFolder(dropPosition);
                    }
                }
            }
            this.activePosition = dropPosition;
        }
    }

    /**
     * Locks layout for the whole reorder. The lock is released only by resetDragState, which runs
     * at the start of each long press.
     */
    private void moveBookInFolder(final int toPosition) {
        if (!mAnimationEnded) {
            return;
        }

        if (!isLayoutEnabled) {
            return;
        }
        isLayoutEnabled = false;
        // targetView即为被拖拽的书籍
        int targetShelfOrder = DBAdapter.getInstance()
                .queryShelfOrderInFolderById(bookItem.lastReadTime);

        BookImageFolderView selectedView = (BookImageFolderView) getChildAt(toPosition - getFirstVisiblePosition());
        if (selectedView == null) {
            return;
        }

        // selectedView为被拖拽书下一本即将移动到的位置
        BookItem selectedbookItem = selectedView
                .getBookItem(0);
        if (selectedbookItem == null) {
            return;
        }
        int selectedShelfOrder = DBAdapter.getInstance()
                .queryShelfOrderInFolderById(selectedbookItem.lastReadTime);

        // Books between the two orders shift by one toward the vacated order. For example, moving
        // the order-2 book onto order 5 decrements the range between them, and then the dragged
        // book takes order 5. Equal orders mean nothing to move.
        if (targetShelfOrder < selectedShelfOrder) {

            DBAdapter.getInstance().updateShelfOrderInFolderSubtract1FromTo(targetShelfOrder, selectedShelfOrder, folderId);

        } else if (targetShelfOrder > selectedShelfOrder) {

            DBAdapter.getInstance().updateShelfOrderInFolderPlus1FromTo(selectedShelfOrder, targetShelfOrder, folderId);
        } else {
            return;
        }

        DBAdapter.getInstance().updateShelfOrderInFolderById(bookItem.lastReadTime, selectedShelfOrder);

        shelfAdapter = (FolderAdapter) getAdapter();
        if (shelfAdapter != null) {
            // Tells the adapter which slot now holds the dragged book.
            shelfAdapter.setDragPosition(toPosition);
        }

        if (folderChangeListener != null) {
            folderChangeListener.onFolderChange(folderId);
        }

        // dropOffsetX keeps the previous slot so the shift animation has a start point after
        // pressedPosition moves to the new slot.
        dropOffsetX = pressedPosition;
        pressedPosition = toPosition;
        final ViewTreeObserver observer = getViewTreeObserver();
        // Runs once on the next draw, after the listener has reacted to the change. The start slot
        // is clamped into the visible range so animateShift only starts from on-screen cells.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                observer.removeOnPreDrawListener(this);

                if (dropOffsetX > getLastVisiblePosition()) {

                    dropOffsetX = getLastVisiblePosition();
                } else if (dropOffsetX < getFirstVisiblePosition()) {

                    dropOffsetX = getFirstVisiblePosition();
                }

                animateShift(dropOffsetX, toPosition);

                return true;
            }
        });
    }

    /**
     * Clears hover, velocity and scroll state and unlocks layout; called at the start of every
     * long press.
     */
    public void resetDragState() {
        activePosition = INVALID_POSITION;

        lastTouchY = 0.0f;
        lastEventTime = 0;
        isDragging = false;
        this.isLayoutEnabled = true;

    }

    /**
     * hoverPosition is this grid's top in window coordinates minus the status-bar delta, and is
     * handleDrag's threshold for leaving the grid.
     */
    private void updateOffsetTop() {
        int[] location = new int[2];
        getLocationInWindow(location);
        hoverPosition = location[1] - IMenu.getDetaStatusBar();
    }

    /**
     * Flies the drag view from the finger back toward the dragged book's slot while scaling from
     * 1.1 to 1.0 over 300 ms. The end code (22 or 23) decides the cleanup in dragStateListener.
     */
    private void animateDragToTarget() {
        if (dragView == null) {
            return;
        }

        dragView.dragActive = true;
        dragView.setDragState(1);

        // Slot scrolled off below: the x comes from the child in the same column of the first
        // visible row, and the y target is 1.1 screen heights.
        if (pressedPosition > getLastVisiblePosition()) {
            View view = getChildAt(pressedPosition % getNumColumns());
            if (view == null) {
                return;
            }
            int[] location = new int[2];
            view.getLocationInWindow(location);
            dragView.startMoveAnimation(touchDownX, location[0] + BookImageView.HALF_WIDTH, getAdjustedRawY(), (int)(DeviceInfor.DisplayHeight() * 1.1), 1.1f, 1.0f, 300L, 23, -1);
        } else if (pressedPosition < getFirstVisiblePosition()) {
            View view = getChildAt(pressedPosition % getNumColumns());
            if (view == null) {
                return;
            }
            int[] location = new int[2];
            view.getLocationInWindow(location);
            dragView.startMoveAnimation(touchDownX, location[0] + BookImageView.HALF_WIDTH, getAdjustedRawY(), (DeviceInfor.DisplayHeight() + Util.dipToPixel2(APP.getAppContext(), 65) + BookImageFolderView.TOP_OFFSET), 1.1f, 1.0f, 300L, 23, -1);
        } else {
            BookImageView view = (BookImageView) getChildAt(pressedPosition - getFirstVisiblePosition());

            if (view == null) {
                return;
            }
            int location[] = new int[2];
            view.getLocationInWindow(location);

            // Visible slot: the target is the cell's own window position, shifted by the same
            // DRAG_OFFSET_Y used when the drag started.
            dragView.startMoveAnimation(touchDownX, location[0] + BookImageView.HALF_WIDTH, getAdjustedRawY(), location[1] - IMenu.getDetaStatusBar() + BookImageFolderView.DRAG_OFFSET_Y, 1.1f, 1.0f, 300L, 22, -1);
        }
    }

    /**
     * Recomputes hoverPosition after every draw so it follows layout and scroll changes.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateOffsetTop();
    }

    /**
     * Requires the pressed cell to be visible. If the snapshot fails, it returns before any popup
     * or adapter state is changed.
     */
    @SuppressLint("RtlHardcoded")
    private void startDrag(float touchDownX,
                           float touchDownY) {
        BookImageFolderView bookImageView = (BookImageFolderView) getChildAt(pressedPosition - getFirstVisiblePosition());

        bookImageView.clearAnimation();
        bookImageView.setPressedState(false);
        if (ShelfItemManager.getInstance().getMode() == ShelfMode.Normal) {
            bookImageView.setImageStatus(BookImageView.ImageStatus.Selected);
        }
        bookItem = bookImageView.getBookItem(0);
        bookImageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = null;
        try {
            // The bitmap is also stored in the image cache under a fixed key.
            bitmap = Bitmap.createBitmap(bookImageView.getDrawingCache());
            VolleyLoader.getInstance().addCache("drag_bitmap_cache_folder", bitmap);
        } catch (Exception e) {
            return;
        }
        bookImageView.destroyDrawingCache();

        dragView = (BookDragView) dragContainer.findViewById(R.id.bookshelf_book_image);
        dragView.reset();
        dragView.dragging = true;
        dragView.setDragTouchListener(dragTouchListener);

        // A full-window popup hosts the drag view so the floating book can move anywhere on
        // screen.
        popupWindow = new PopupWindow(dragContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Util.setPopupWindowLayoutType(popupWindow, 65536);
        dragView.setDragStateListener(dragStateListener);
        this.dragView.animating = true;

        int[] location = new int[2];
        bookImageView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1] - IMenu.getDetaStatusBar();
        // Pick-up animation: from the cell centre to the touch point while growing from 1.0 to
        // 1.1, with end code 21.
        dragView.startMoveAnimation(left + BookImageView.HALF_WIDTH, touchDownX, top + BookImageFolderView.DRAG_OFFSET_Y, touchDownY - IMenu.getDetaStatusBar(), 1.0f, 1.1f, 300L, 21, -1);
        BitmapDrawable bg = new BitmapDrawable(bitmap);
        // Centres the snapshot horizontally on the drag view's anchor. Its top sits DRAG_OFFSET_Y
        // above the anchor, matching the offset added to the start position.
        Rect rect = new Rect(-BookImageView.HALF_WIDTH, -BookImageFolderView.DRAG_OFFSET_Y, BookImageView.HALF_WIDTH, BookImageFolderView.BOTTOM_OFFSET);
        bg.setBounds(rect);

        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            // dim the dragged cover in night mode
            ColorMatrix cm = new ColorMatrix();
            // The matrix scales red, green and blue to about 40% and keeps alpha unchanged.
            float dim = 0.39999998f;
            cm.set(new float[]{
                    dim, 0, 0, 0, 0,
                    0, dim, 0, 0, 0,
                    0, 0, dim, 0, 0,
                    0, 0, 0, 1, 0
            });
            ColorFilter filter = new ColorMatrixColorFilter(cm);
            bg.setColorFilter(filter);
        }

        dragView.setImageDrawable(bg);
        shelfAdapter = (FolderAdapter) getAdapter();
        if (shelfAdapter != null) {
            shelfAdapter.setDragPosition(pressedPosition);
        }

        try {
            // Failures to show the popup are only logged; the drag view and adapter are already
            // set up by this point.
            popupWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT, 0, 0);
            notifyItemDeselected();
        } catch (Throwable e) {
            LOG.e(e);
        }

        // When the drag view reports target 1 while visible, the original cell is hidden; the
        // callback is removed first so this happens once.
        dragView.setAnimationEndCallback(new AnimationEndCallback() {
            @Override
            public void onAnimationEnd(int targetObject) {
                if (targetObject == 1 && (dragView != null && dragView.isShown())) {

                    dragView.setAnimationEndCallback(null);
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            BookImageFolderView bookImageView = (BookImageFolderView) getChildAt(pressedPosition - getFirstVisiblePosition());
                            if (bookImageView != null) {
                                bookImageView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }

        });

        // When the drag view hides, drag references are dropped and the fragment switches to
        // Edit_Normal mode for the pressed cell.
        dragView.setOnHideListener(new DragHideListener() {

            @Override
            public void onHide() {
                if (dragView != null) {

                    dragView.setDragState(0);
                }

                popupWindow = null;
                dragView = null;
                if (fragment != null) {
                    BookImageFolderView bookImageView = (BookImageFolderView) getChildAt(pressedPosition - getFirstVisiblePosition());
                    fragment.switchMode(ShelfMode.Edit_Normal, bookImageView, null);
                }

            }
        });
    }

    /**
     * Only the drag view's Y is compared, against the grid's top less its padding.
     */
    private void handleDrag(MotionEvent event) {
        LOG.I("onDraging",
                "onDraging getFirstVisiblePosition:" + getFirstVisiblePosition()
                        + " ev.getY():" + event.getY() + " mOffsetTop:" + hoverPosition + " getPaddingTop:" + getPaddingTop());
        // dragged above the folder grid: hand the book over to the drop listener
        if (event.getY() < hoverPosition - getPaddingTop()) {
            BEvent.event("ps0602");

            // Without a drop listener, a move above the grid is treated as an ordinary move.
            if (dropListener != null) {
                isDragging = false;
                removeCallbacks(autoScrollRunnable);

                dragView.setDismissCallback(dismissCallback);
                dropListener.onDrop(bookItem, dragView);
                return;
            }
        }

        handleDragMove(event);
    }

    private void initView(Context context) {
        // Height of the top auto-scroll band, 25 dp.
        scrollOffset = Util.dipToPixel2(APP.getAppContext(), 25);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 单击事件
                if (pressedPosition == position && pressedPosition <= getLastVisiblePosition() && pressedPosition >= getFirstVisiblePosition() && folderClickListener != null) {
                    folderClickListener.onItemClick(view, 1);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // Returning true consumes the long press, so no click follows it.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (Util.inQuickClick()) {
                    return false;
                }
                resetDragState();
                if (isScrollLocked) {
                    return false;
                }
                // Starts a real drag when the fragment allows it; otherwise it only reports the
                // cell as selected to dragHelper.
                if (pressedPosition == position && pressedPosition <= getLastVisiblePosition() && pressedPosition >= getFirstVisiblePosition()) {
                    if (fragment != null && fragment.isDragEnabled()) {
                        startDrag(pressX, pressRawY);
                    } else if (dragHelper != null) {
                        BookImageFolderView bookImageView = (BookImageFolderView) getChildAt(pressedPosition - getFirstVisiblePosition());
                        dragHelper.onItemSelected(bookImageView, 1);
                    }
                    return true;
                }
                return false;
            }
        });

        setupPadding();
        setClipToPadding(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the fragment blocks touches, events are consumed without reaching the grid.
        return (fragment != null && fragment.isTouchBlocked()) || super.dispatchTouchEvent(ev);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // HEIGHT is static and shared by every folder cell; it is reset to -1 before the base
        // class handles the new size.
        BookImageFolderView.HEIGHT = -1;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public String getFolderId() {
        return folderId;
    }

    public void setDropListener(BookDragListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setFolderClickListener(OnItemActionListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    public void setFolderChangeListener(FolderChangeListener folderChangeListener) {
        this.folderChangeListener = folderChangeListener;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Counts laid-out children, not adapter items.
     */
    @Override
    protected int getItemCount() {
        return getChildCount();
    }

    /**
     * Applies only side and bottom padding. With setClipToPadding(false) in initView, rows can
     * draw into the padding while scrolling.
     */
    @Override
    protected void setupPadding() {
        final int gridPadding = APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding_new);
        setPadding(gridPadding, 0, gridPadding, APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_list_padding_bottom));

    }

    @Override
    protected int getTopOffset() {
        return BookImageFolderView.TOP_OFFSET;
    }

    public void setBookImageListener(BookImageListener dragHelper) {
        this.dragHelper = dragHelper;
    }
}
