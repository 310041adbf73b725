/*
 * A book grid for one shelf folder: long-pressing a book picks it up, and the user can drag it to
 * reorder the folder or pull it out above the folder. A long click runs startDrag, which snapshots
 * the cell into a bitmap and shows it in a full-screen PopupWindow through the overlay's
 * BookDragView. That view then reports moves (onDragging, handleDragMove, reorderFolderItem), the
 * release (animateDragToSlot) and state changes (dragStateListener). Reordering rewrites sequence
 * numbers through DBAdapter and gives the new position to the FolderAdapter, while scrollRunnable
 * auto-scrolls near the edges. dragPosition, dragActive, rawY, moveX, dragView and dragItem are
 * superclass fields shared by every step.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import app.lifecycle.AnimListener;
import app.lifecycle.AnimationEndCallback;
import app.lifecycle.DismissCallback;
import app.lifecycle.DragHideListener;
import app.lifecycle.DragStateListener;
import app.lifecycle.DragTouchListener;
import app.lifecycle.DropListener;
import app.lifecycle.FolderAdapter;
import app.lifecycle.FolderChangeListener;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ViewGridFolder extends AbsViewGridBookShelf
{
    /** Pixels scrolled per auto-scroll step while a book is dragged near the top or bottom edge. */
    private static final int SCROLL_STEP = Util.dipToPixel2(APP.getAppContext(), 20);
    /** Horizontal slack at a cell's edge before the dragged book counts as past it. */
    private static final int EDGE_OFFSET = Util.dipToPixel2(APP.getAppContext(), 10);

    /** True while scrollRunnable keeps scrolling the folder. */
    private boolean mIsAutoScrolling;
    /** Height of the band at the top that scrolls the folder up during a drag. */
    private int mTopScrollArea;
    /** Only one reorder may run per drag step; resetDragState allows the next one. */
    private boolean mCanReorder = true;
    /** Cell under the finger at the last move, -1 for none. */
    private int mLastHoverPosition = -1;
    /** When the finger arrived over mLastHoverPosition. */
    private long mHoverStartTime;
    /** Position the reorder animation starts from. */
    private int mLastDragPosition = -1;
    /** Screen top of the folder grid, below the status bar. */
    private int mOffsetTop;
    /** How long (ms) the finger must rest over another cell before the books swap places. */
    private static final long HOVER_DELAY = 200L;
    /** Drag speed (px/s) above three times this skips the hover check for the move. */
    private final int mBaseSpeed = Util.dipToPixel2(APP.getAppContext(), 1000);

    /**
     * Given to dragView in onDragging when the book is pulled above the folder, so the drag view
     * can close this grid's popup once it is done with it.
     */
    private DismissCallback dismissCallback = new DismissCallback()
    {
        @Override
        public void onDismiss()
        {
            dismissPopup();
        }
    };
    /**
     * Tracks drag activity from the drag view: type 1 clears dragActive, type 2 sets it and then
     * acts on the state code. Code 21 is the one startDrag passes for its pickup animation; 22 and
     * 23 are the ones animateDragToSlot passes for a drop onto a visible cell and onto an
     * off-screen cell.
     */
    private DragStateListener dragStateListener = new DragStateListener()
    {
        @Override
        public void onDragStateChanged(int type, int state, int result)
        {
            switch (type)
            {
            case 1:
                ViewGridFolder.this.dragActive = false;
                break;
            case 2:
                ViewGridFolder.this.dragActive = true;
                switch (state)
                {
                // The pickup animation is over, so the drag view is no longer in its start phase
                // and the folder animation begun in startFolderAnim is ended.
                case 21:
                    dragView.mIsStartAnimating = false;
                    stopFolderAnim();
                    break;
                case 22:
                    // Scrolling must stop before the drop settles, or scrollRunnable would keep
                    // moving the grid under the landed book.
                    stopAutoScroll();

                    BookImageFolderView imageView;
                    scrollController = (FolderAdapter) getAdapter();
                    if (scrollController != null)
                    {
                        // Hands the adapter -100 in place of a real position once the drop has
                        // landed.
                        scrollController.setDragPosition(-100);
                    }

                    // The original cell was hidden when the pickup animation ended; it is shown
                    // again now that the floating copy has reached its slot.
                    imageView = (BookImageFolderView) getChildAt(dragPosition - getFirstVisiblePosition());
                    if (imageView != null)
                    {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    // The popup is closed 250 ms later rather than at once, so the drag view stays
                    // on screen briefly over the cell.
                    scheduleDismissPopup();

                    break;
                // Drop onto a cell that is scrolled out of view: there is no visible child to show
                // again, so only scrolling and the popup are dealt with.
                case 23:
                    stopAutoScroll();
                    scrollController = (FolderAdapter) getAdapter();
                    if (scrollController != null)
                    {
                        scrollController.setDragPosition(-100);
                    }
                    scheduleDismissPopup();

                    break;
                default:
                    break;
                }
                break;
            }
        }
    };
    /**
     * Routes the drag view's touch reports: action 1 is a finger move, action 2 the release that
     * sends the floating book back to its slot.
     */
    private DragTouchListener dragTouchListener = new DragTouchListener()
    {
        @Override
        public void onDragTouch(int action, MotionEvent event)
        {
            switch (action)
            {
            case 1:
                onDragging(event);
                break;
            case 2:
                animateDragToSlot();
                break;
            default:
                break;
            }
        }
    };
    /**
     * 拖动到顶部或底部时自动滚动
     */
    private Runnable scrollRunnable = new Runnable()
    {
        // Each run scrolls by one step and posts itself again 10 ms later while the finger stays
        // in a scroll band; otherwise it clears mIsAutoScrolling and stops. handleDragMove ignores
        // moves while the flag is set, so reordering waits until scrolling ends.
        @Override
        public void run()
        {
            // Debug-only dump of the values the band checks below depend on.
            if (PluginRely.isDebuggable())
            {
                float moveY = rawY;
                int delta = getHeight() - BookImageView.bookHeight / 2;
                int getHeight = getHeight();
                int topScrollArea = mTopScrollArea;
                int getChildAtTop = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop();
                int getChildAt1Top = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom();
                int height = BookImageFolderView.HEIGHT;
                int getFirstVisiblePosition = getFirstVisiblePosition();
                int getLastVisiblePosition = getLastVisiblePosition();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("rawY:" + moveY).append("\n").append(" delta:" + delta).append("\n").append(" getHeight:" + getHeight).append("\n").append(" mTopScrollArea:" + topScrollArea).append("\n").append(" getChildAt(0).getTop():" + getChildAtTop).append("---" + getChildAt1Top).append("\n").append(" BookImageFolderView.HEIGHT:" + height).append("\n").append(" getFirstVisiblePosition:" + getFirstVisiblePosition).append("--")
                        .append("getLastVisiblePosition: " + getLastVisiblePosition);
                LOG.I("shelf_grid_folder", stringBuilder.toString());
            }
            // Bottom band: the finger is within half a book height of the grid's bottom edge.
            if (dragView != null && dragView.isShown() && rawY > getHeight() - BookImageView.bookHeight / 2)
            {

                // Scrolls down only while there is more to show: either the last item is not yet
                // visible, or it is but its bottom plus the bottom padding still lies past the
                // grid's height.
                if (getLastVisiblePosition() != getCount() - 1 || getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() + getPaddingBottom() > getHeight())
                {
                    mIsAutoScrolling = true;
                    int scrollDistance = SCROLL_STEP;
                    if (PluginRely.isDebuggable())
                    {
                        LOG.D("shelf_grid_folder", "我scrollBy: " + scrollDistance);
                    }
                    smoothScrollBy(scrollDistance, 10);
                    postDelayed(scrollRunnable, 10);
                    return;
                }
            }

            if (dragView != null && dragView.isShown() && rawY < mTopScrollArea)
            {
                // Scrolls up unless item 0 is already visible with its top at or below the grid's
                // top.
                if (!(getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0))
                {
                    mIsAutoScrolling = true;
                    int scrollDistance = -SCROLL_STEP;
                    // Clamps the last step so item 0 lands at the top instead of overshooting.
                    // Example: with SCROLL_STEP 40 px and item 0's top at -15, the scroll is -15
                    // rather than -40.
                    if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() < getPaddingTop() && getChildAt(0).getTop() > scrollDistance)
                    {
                        scrollDistance = getChildAt(0).getTop();
                    }
                    smoothScrollBy(scrollDistance, 10);

                    if (PluginRely.isDebuggable())
                    {
                        LOG.D("shelf_grid_folder", "我scrollBy1111: " + scrollDistance);
                    }
                    postDelayed(scrollRunnable, 10);
                    return;
                }
            }
            mIsAutoScrolling = false;
        }
    };

    public ViewGridFolder(Context context)
    {
        super(context);
        initView(context);
    }

    public ViewGridFolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ViewGridFolder(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Starts the helper's animation on the cell being dragged; it does nothing if no helper was
     * set through setAnimListener or if the cell is off screen.
     */
    private void startFolderAnim()
    {
        BookImageFolderView imageView = (BookImageFolderView) getChildAt(dragPosition - getFirstVisiblePosition());
        if (editBarHelper != null && imageView != null)
        {
            editBarHelper.startAnim(imageView, 1);
        }
    }

    private void stopFolderAnim()
    {
        BookImageFolderView imageView = (BookImageFolderView) getChildAt(dragPosition - getFirstVisiblePosition());
        if (editBarHelper != null && imageView != null)
        {
            editBarHelper.endAnim(imageView, 1);
        }
    }

    /**
     * Counts only the children currently laid out, not all adapter items.
     */
    protected int getVisibleItemCount()
    {
        return getChildCount();
    }

    @Override
    protected int getItemCount()
    {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    @Override
    protected int getItemHeight()
    {
        return BookImageFolderView.itemHeight;
    }

    /**
     * When the fragment is intercepting touches, the event is reported as handled and never
     * reaches the grid.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return (favFragment != null && favFragment.isTouchIntercepted()) || super.dispatchTouchEvent(ev);
    }

    /**
     * popupWindow is nulled in the finally block, so even a dismiss that throws leaves no stale
     * popup for the next drag.
     */
    private void dismissPopup()
    {
        try
        {
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            popupWindow = null;
        }
    }

    /**
     * Told the folder id after every sequence change written by reorderFolderItem.
     */
    private FolderChangeListener folderChangeListener;

    /**
     * Moves the dragged book into targetPosition's slot in the database, then animates the grid to
     * match. Only one reorder runs per drag step: mCanReorder is cleared before the lookups, so
     * any return after that still blocks reordering until resetDragState runs.
     */
    private void reorderFolderItem(final int targetPosition)
    {
        if (!dragActive)
        {
            return;
        }
        if (!mCanReorder)
        {
            return;
        }
        mCanReorder = false;
        // Sequence numbers come from the database by book id, not from grid positions; the
        // target's id is read from the book shown in its cell.
        int fromSeq = DBAdapter.getInstance().queryShelfOrderInFolderById(dragItem.bookId);
        BookImageFolderView targetImage = (BookImageFolderView) getChildAt(targetPosition - getFirstVisiblePosition());
        if (targetImage == null)
        {
            return;
        }
        BookShelfBook book = targetImage.getBook(0);
        if (book == null)
        {
            return;
        }
        int toSeq = DBAdapter.getInstance().queryShelfOrderInFolderById(book.bookId);
        // Moving forward (fromSeq < toSeq) applies the subtract-1 range update over
        // fromSeq..toSeq. Moving back applies the plus-1 update over toSeq..fromSeq. Either way
        // the dragged book then takes toSeq. Equal numbers leave nothing to change.
        if (fromSeq < toSeq)
        {
            DBAdapter.getInstance().updateShelfOrderInFolderSubtract1FromTo(fromSeq, toSeq, folderId);
        }
        else
        {
            if (fromSeq > toSeq)
            {
                DBAdapter.getInstance().updateShelfOrderInFolderPlus1FromTo(toSeq, fromSeq, folderId);
            }
            else
            {
                return;
            }
        }
        DBAdapter.getInstance().updateShelfOrderInFolderById(dragItem.bookId, toSeq);
        scrollController = (FolderAdapter) getAdapter();
        if (scrollController != null)
        {
            scrollController.setDragPosition(targetPosition);
        }
        if (folderChangeListener != null)
        {
            folderChangeListener.onFolderChanged(folderId);
        }
        // The old position is kept as the start point of the reorder animation before dragPosition
        // takes the new slot.
        mLastDragPosition = dragPosition;
        dragPosition = targetPosition;
        // The animation has to wait for the next layout pass, so that the children already show
        // the reordered data.
        final ViewTreeObserver observer = this.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Removed on first call so the animation runs once for this reorder, not on every
                // later frame.
                observer.removeOnPreDrawListener(this);
                // 将上一位置限制在可见范围内
                if (mLastDragPosition > getLastVisiblePosition())
                {
                    mLastDragPosition = getLastVisiblePosition();
                }
                else if (mLastDragPosition < getFirstVisiblePosition())
                {
                    mLastDragPosition = getFirstVisiblePosition();
                }
                // Returning true lets the frame draw as usual.
                animateReorder(mLastDragPosition, targetPosition);
                return true;
            }
        });
    }

    private void initView(Context context)
    {
        // The top scroll band is 25 dp high.
        mTopScrollArea = Util.dipToPixel2(APP.getAppContext(), 25);


        this.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A click only counts on the item at dragPosition and only while that item is on
                // screen. dragPosition is expected to have been set from the touch before this
                // runs.
                if (dragPosition == position && dragPosition <= getLastVisiblePosition() && dragPosition >= getFirstVisiblePosition())
                {
                    if (itemClickListener != null)
                    {
                        itemClickListener.onItemClick(view, 1);
                    }
                }
                // The click is reported for tracking whether or not it matched dragPosition.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Quick repeated presses get no drag at all.
                if (Util.inQuickClick())
                    return false;
                // Clears hover, timing and reorder flags left from any previous drag before a new
                // one can start.
                resetDragState();
                // A drag starts only when none is active and the pressed item is the one at
                // dragPosition and is on screen; startDrag relies on that cell existing.
                if (!dragActive && dragPosition == position && dragPosition <= getLastVisiblePosition() && dragPosition >= getFirstVisiblePosition())
                {
                    startDrag(touchDownX, touchRawY);
                    return true;
                }

                return false;
            }
        });

        // Side padding comes from resources, there is no top padding, and the bottom padding is 50
        // dp. Without clipping to the padding, the last row can scroll up through that bottom
        // space.
        setPadding(context.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding), Util.dipToPixel2(50));

        this.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.bookshelf_imageview_fold_vertical_spacing));
        this.setClipToPadding(false);
    }

    /**
     * Cancels any pending scroll step and allows handleDragMove to act on the next move.
     */
    public void stopAutoScroll()
    {
        removeCallbacks(scrollRunnable);
        mIsAutoScrolling = false;
    }

    public String getFolderName()
    {
        return folderId;
    }

    /**
     * Id of the folder being shown; it scopes the database range updates and is passed to
     * folderChangeListener.
     */
    private String folderId;

    /**
     * Turns a finger move into at most one reorder. It skips the move while no drag is active,
     * while a reorder is pending or while auto-scrolling. It then starts a scroll check, rejects
     * fast moves, and reorders only after the finger has rested over another cell for longer than
     * HOVER_DELAY.
     */
    public void handleDragMove(MotionEvent moveEvent)
    {
        if (!dragActive)
        {
            return;
        }
        if (!mCanReorder)
        {
            return;
        }
        if (mIsAutoScrolling)
        {
            return;
        }

        // The scroll check runs on every accepted move; if the finger is not in a band it simply
        // clears the flag.
        postDelayed(scrollRunnable, 10);

        // 计算速度(像素/秒)
        long moveTime = moveEvent.getEventTime();
        // Example: 30 px in 10 ms gives 3000 px/s. If no time has passed, the float division gives
        // infinity, which casts to Integer.MAX_VALUE, so the move is rejected. After
        // resetDragState, lastTouchTime is 0, which makes the first interval huge and the speed
        // near zero.
        int speed = (int) (1000.0F * Math.abs(rawY - lastTouchY) / (moveTime - lastTouchTime));

        // 速度过大，不执行move动作
        if (speed > mBaseSpeed * 3)
        {
            // Forgetting the hovered cell restarts the hover timer once the finger slows down.
            mLastHoverPosition = -1;
            return;
        }

        // Grid-relative y is rawY minus mOffsetTop, which dispatchDraw keeps up to date.
        int position = getPositionAtTouch((int) moveX, (int) rawY - mOffsetTop, (int) rawY);
        if (position != dragPosition && position != -1)
        {
            // A new cell under the finger restarts the hover clock.
            if (position != mLastHoverPosition)
            {
                mHoverStartTime = moveTime;
            }

            if (moveTime - mHoverStartTime > HOVER_DELAY)
            {
                BookImageFolderView childView = (BookImageFolderView) this.getChildAt(position - this.getFirstVisiblePosition());
                int numColumns = getNumColumns();

                // A position divisible by numColumns is a row's first cell, and (position + 1)
                // divisible by it is a row's last cell. Example with 3 columns, dragging item 1:
                // hovering cell 3 just inside its left edge does not move the book to the next
                // row.
                if (position > dragPosition && position % numColumns == 0 && moveX < childView.getLeft() + BookshelfLayout.leftPadding + EDGE_OFFSET)
                {
                    // 拖dragImage时，不会回到下一行
                    return;
                }
                else if (position < dragPosition && (position + 1) % numColumns == 0 && moveX > childView.getRight() - BookshelfLayout.rightPadding - EDGE_OFFSET)
                {
                    // 拖dragImage时，不会回到上一行
                    return;
                }
                else if (position > dragPosition && moveX < childView.getRight() - BookshelfLayout.rightPadding - EDGE_OFFSET && this.rawY < childView.getBottom())
                {
                    // 拖dragImage时，下面一行，还需要对齐上面一个child的右侧
                    position = position - 1;
                }

                // The adjustment above can land back on dragPosition; for example, dragging 1 over
                // 2 becomes 1, and then nothing moves.
                if (position != dragPosition)
                {
                    reorderFolderItem(position);
                }
            }
        }
        // Not reached when an edge rule returns early, so in that case the next move restarts the
        // hover clock.
        mLastHoverPosition = position;
    }

    /**
     * Window y of the grid minus the status-bar delta, so it can be compared with rawY in screen
     * terms.
     */
    private void updateOffsetTop()
    {
        int[] location = new int[2];
        this.getLocationInWindow(location);
        mOffsetTop = location[1] - IMenu.getDetaStatusBar();
    }

    /**
     * Sends the floating book back when the finger lifts. Each case passes animateTo the same
     * argument order as startDrag, scaling from 1.1 back to 1 over 300 ms, and ends with the state
     * code that dragStateListener then handles.
     */
    private void animateDragToSlot()
    {
        if (dragView == null)
        {
            return;
        }
        dragView.mIsDropping = true;
        dragView.setState(1);
        // The slot lies below the visible rows. x is taken from the child at index dragPosition %
        // numColumns, and y goes to 1.1 times the display height, with code 23.
        if (dragPosition > getLastVisiblePosition())
        {
            View targetView = getChildAt(dragPosition % getNumColumns());
            if (targetView == null)
            {
                return;
            }
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            dragView.animateTo(moveX, location[0] + BookImageView.halfViewWidth, getAdjustedY(),
                    (int) (DeviceInfor.DisplayHeight() * 1.1), 1.1f, 1f, 300L, 23, -1);
        }
        else if (dragPosition < getFirstVisiblePosition())
        {
            View targetView = getChildAt(dragPosition % getNumColumns());
            if (targetView == null)
            {
                return;
            }
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            dragView.animateTo(moveX, location[0] + BookImageView.halfViewWidth, getAdjustedY(),
                    DeviceInfor.DisplayHeight() + Util.dipToPixel2(APP.getAppContext(), 65) + BookImageFolderView.itemHeight, 1.1f, 1f, 300L, 23, -1);
        }
        else
        {
            BookImageView targetView = (BookImageView) getChildAt(dragPosition - getFirstVisiblePosition());
            if (targetView == null)
            {
                return;
            }
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            // The slot is visible, so the book lands on the cell's center x and its upper-half y
            // offset, with code 22. That code makes dragStateListener show the cell again.
            dragView.animateTo(moveX, (location[0] + BookImageView.halfViewWidth), getAdjustedY(), (location[1] - IMenu.getDetaStatusBar()) + BookImageFolderView.topHalfHeight, 1.1f, 1f, 300L, 22, -1);
        }
    }

    /**
     * Must only run when the cell at dragPosition is on screen, which onItemLongClick checks; the
     * cast and the calls below assume that child exists.
     */
    @SuppressLint("RtlHardcoded")
    private void startDrag(float clickX, float clickY)
    {
        BookImageFolderView dragImage = (BookImageFolderView) getChildAt(dragPosition - getFirstVisiblePosition());
        dragImage.clearAnimation();
        dragImage.setPressedState(false);
        // 选中拖动状态
        if (ShelfItemManager.getInstance().getMode() == ShelfMode.Normal)
            dragImage.setImageStatus(BookImageView.ImageStatus.Selected);
        dragItem = dragImage.getBook(0);

        dragImage.setDrawingCacheEnabled(true);

        Bitmap bitmap = null;
        try
        {
            // The drawing cache is copied so the bitmap survives destroyDrawingCache below. If the
            // copy fails, no popup or drag view is set up.
            bitmap = Bitmap.createBitmap(dragImage.getDrawingCache());
            VolleyLoader.getInstance().addCache("drag_bitmap_cache_folder", bitmap);
        }
        catch (Exception e)
        {
            return;
        }
        dragImage.destroyDrawingCache();

        dragView = (BookDragView) dragOverlay.findViewById(R.id.bookshelf_book_image);
        dragView.reset();
        dragView.mFromFolder = true;
        dragView.setDragTouchListener(dragTouchListener);

        // The overlay fills the screen so the floating book can move anywhere, including above the
        // folder where onDragging hands it out.
        popupWindow = new PopupWindow(dragOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Util.setPopupWindowLayoutType(popupWindow, 65536);
        dragView.setDragStateListener(dragStateListener);
        dragView.mIsStartAnimating = true;
        int[] location = new int[2];
        dragImage.getLocationInWindow(location);
        int targetCenterX = location[0] + BookImageView.halfViewWidth;
        int targetCenterY = location[1] - IMenu.getDetaStatusBar() + BookImageFolderView.topHalfHeight;
        // Pickup animation from the cell's center to the touch point, growing from 1 to 1.1 over
        // 300 ms; its code 21 ends mIsStartAnimating in dragStateListener.
        dragView.animateTo(targetCenterX, clickX, targetCenterY, clickY - IMenu.getDetaStatusBar(), 1f, 1.1f, 300L, 21, -1);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        // Bounds are centered horizontally on the origin, with the upper and lower half heights
        // above and below it, matching the center points given to animateTo.
        Rect bounds = new Rect(-BookImageView.halfViewWidth, -BookImageFolderView.topHalfHeight, BookImageView.halfViewWidth, BookImageFolderView.bottomHalfHeight);
        bitmapDrawable.setBounds(bounds);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
        {
            ColorMatrix cm = new ColorMatrix();
            // In night mode, red, green and blue are each scaled by about 0.4 and alpha is kept,
            // so the floating copy darkens like the page.
            cm.set(new float[]{0.39999998F, 0, 0, 0, 0, 0, 0.39999998F, 0, 0, 0, 0, 0, 0.39999998F, 0, 0, 0, 0, 0, 1, 0,});
            bitmapDrawable.setColorFilter(new ColorMatrixColorFilter(cm));
        }

        dragView.setImageDrawable(bitmapDrawable);

        scrollController = (FolderAdapter) getAdapter();
        if (scrollController != null)
        {
            // Tells the adapter which position is being dragged, matching the cell that is later
            // hidden.
            scrollController.setDragPosition(dragPosition);
        }
        try
        {
            popupWindow.showAtLocation(this, Gravity.LEFT | Gravity.TOP, 0, 0);
            startFolderAnim();
        }
        catch (Throwable e)
        {
            LOG.e(e);
        }

        // When an animation ends with status 1 while the drag view is shown, the original cell is
        // hidden. The callback is cleared first so this happens once, and the hide is posted to
        // the main handler.
        dragView.setAnimationEndCallback(new AnimationEndCallback()
        {
            @Override
            public void onAnimationEnd(int status)
            {
                if (status == 1)
                {
                    if (dragView != null && dragView.isShown())
                    {
                        dragView.setAnimationEndCallback(null);
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                BookImageFolderView view = (BookImageFolderView) getChildAt(dragPosition - getFirstVisiblePosition());
                                if (view != null)
                                {
                                    view.setVisibility(View.INVISIBLE);
                                }

                            }
                        });

                    }
                }
            }
        });

        // On hide, the popup and drag view references are dropped, so later callbacks see null.
        // The fragment is then told about the cell now at dragPosition in Edit_Normal mode.
        dragView.setDragHideListener(new DragHideListener()
        {
            @Override
            public void onHide()
            {
                if (dragView != null)
                    dragView.setState(0);
                popupWindow = null;
                dragView = null;

                if (favFragment != null)
                {
                    BookImageFolderView imageView = (BookImageFolderView) getChildAt(dragPosition - getFirstVisiblePosition());
                    favFragment.onShelfItemClick(ShelfMode.Edit_Normal, imageView, null);
                }
            }
        });
    }

    /**
     * Handles a finger move. Above the folder's top edge (mOffsetTop less padding), the book is
     * handed to dropListener and the in-folder handling stops; otherwise the move goes to
     * handleDragMove. Without a dropListener, even moves above the folder are handled as in-folder
     * moves.
     */
    private void onDragging(MotionEvent event)
    {
        LOG.I("onDraging", "onDraging getFirstVisiblePosition:" + getFirstVisiblePosition() + " ev.getY():" + event.getY() + " mOffsetTop:" + mOffsetTop + " getPaddingTop:" + getPaddingTop());
        if (event.getY() < mOffsetTop - getPaddingTop())
        {
            // 拖到文件夹上方
            BEvent.event("ps0602");
            if (dropListener != null)
            {
                // Scrolling is stopped before the hand-off, so the grid does not keep moving under
                // a book that has left it.
                mIsAutoScrolling = false;
                removeCallbacks(scrollRunnable);
                dragView.setDismissCallback(dismissCallback);
                dropListener.onDrop(dragItem, dragView);
                return;
            }
        }
        handleDragMove(event);
    }

    /**
     * Called at the start of each long-press drag; it is also what allows the next reorder after
     * reorderFolderItem has cleared mCanReorder.
     */
    public void resetDragState()
    {
        mLastHoverPosition = -1;
        lastTouchY = 0;
        lastTouchTime = 0;
        mIsAutoScrolling = false;
        mCanReorder = true;
    }

    private DropListener dropListener;

    public void setDropListener(DropListener listener)
    {
        dropListener = listener;
    }

    public void setFolderChangeListener(FolderChangeListener listener)
    {
        folderChangeListener = listener;
    }

    public void setFolderName(String folderId)
    {
        this.folderId = folderId;
    }

    public void setAnimListener(AnimListener listener)
    {
        editBarHelper = listener;
    }

    /**
     * Drawing runs after every layout or scroll, so the grid's screen offset is refreshed there
     * for the next touch calculation.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        updateOffsetTop();
    }

    /**
     * Closes the popup 250 ms after a drop, through the same null-tolerant path as
     * dismissCallback.
     */
    private void scheduleDismissPopup()
    {
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismissPopup();
            }
        }, 250L);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The shared static HEIGHT is reset to -1 before the superclass handles the new size;
        // scrollRunnable's debug log reads the same field.
        BookImageFolderView.HEIGHT = -1;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
