/*
 * Forms the abstract base for the bookshelf GridView: it turns touch and drag coordinates into
 * adapter positions, animates cells sliding when an item moves between positions, and routes touch
 * events to a drag view while one is shown. Hit-testing first finds a row by checking the first
 * child of each row against a vertical band below the item height, then finds a column by
 * comparing x with each cell's edges minus layout padding and gap. Subclasses supply getItemCount
 * and getItemHeight, which both position searches rely on. A wrapped scroll listener keeps
 * isScrolling current, and requestLayout calls are dropped while a focus change is being handled.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import anim.AnimationHelper;
import app.lifecycle.AnimListener;
import app.lifecycle.FolderAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class AbsViewGridBookShelf extends GridView {

    protected static final int shortAnimDuration = 200;

    protected static final int animDuration = 300;
    protected static int defaultImageWidth = 150;
    protected static int defaultImageHeight = 150;
    protected static final int invalidPosition = -1;
    protected static final int invalidRow = -1;
    protected static final int invalidColumn = -1;

    protected static final float scaleUpFactor = 1.1f;
    protected static final float scaleDownFactor = 0.95f;
    protected static final float normalScale = 1.0f;

    protected static final int directionForward = 1;
    protected static final int directionBackward = 2;

    /**
     * Computed once, when the class loads, from the application context.
     */
    protected static final int edgePaddingPx = Util.dipToPixel2(APP.getAppContext(), 15);

    protected static final int gapPx = Util.dipToPixel(IreaderApplication.getInstance(), 25);

    public boolean showAdGap;
    public boolean editMode;
    public boolean dragEnabled;
    public boolean scrollLocked;
    /** True while the grid is dragged or flung (scroll state not idle); covers drop their pressed tint then. */
    public boolean isScrolling;

    protected boolean dragActive;
    protected int dropPosition;
    private int scrollOffset;
    private int headerOffset;
    private int lastScrollY;

    protected float downX;
    protected float downY;

    protected float moveX;
    protected float rawY;
    protected int touchDownPos;
    protected float touchDownX;
    protected float touchRawY;
    protected int touchSlop;

    protected PopupWindow popupWindow;
    protected BaseFAVFragment favFragment;
    protected BookDragView dragView;
    protected BookShelfBook dragItem;
    protected FrameLayout dragOverlay;
    /**
     * Set from getNumColumns at the start of animateReorder and read by captureFirstChild. It
     * stays -1 until the first reorder.
     */
    private int columnCount = -1;// col数
    protected int dragOffsetX;
    protected int dragOffsetY;
    protected int dragStartPos = -1;

    protected FolderAdapter scrollController;
    protected AnimListener editBarHelper;
    private int editBarHeight;

    protected long lastTouchTime = 0;
    protected int dragPosition = -1;
    protected float lastTouchY = 0;
    protected long lastEventTime = 0;

    protected int[] windowLocation = new int[2];

    // 是否最后一个动画已完成
    protected boolean animationDone = true;
    /** Told about taps on a book of the grid. */
    protected ShelfItemClickListener itemClickListener;
    protected boolean animatable = true;

    /**
     * Set only for the duration of super.onFocusChanged, so requestLayout can tell that it is
     * being called from inside a focus change.
     */
    boolean inFocusChange = false;
    private View firstChildView;
    private Rect firstChildRect = new Rect();
    private int hoverIndex = -1;
    private int lastDragIndex;
    private boolean pendingAnim;

    protected boolean canStartDrag(MotionEvent ev) {
        return true;
    }

    protected abstract int getItemCount();

    protected abstract int getItemHeight();

    protected int getLeadingOffset() {
        return 0;
    }

    /**
     * Ignores its argument and always reports true.
     */
    public boolean isDragEnabled(boolean shouldEnable) {
        return true;
    }

    /**
     * Returns -1 when the position is a valid shelf type and the child at that same index is an ad
     * view, so drops never land on an ad cell. The position is used directly as a child index.
     */
    private int filterAdPosition(int position) {
        return BookSHUtil.isValidShelfType(position) && getChildAt(position) instanceof IAdView ? -1 : position;
    }

    /**
     * Maps a point to an adapter position for drag and drop. The row is found by testing only the
     * first child of each row: y must lie between that child's bottom and the top of its cover
     * area (top + item height + coverTopPadding).
     */
    private int getPositionAtPoint(int x, int y) {
        int position = -1;
        int row = -1;
        int column = -1;
        int num = getItemCount();
        // Stepping by the column count visits only the first child of each row, so the row found
        // is relative to the first visible position. Missing children are skipped.
        for (int i = 0; i < num; i += getNumColumns()) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (y <= child.getBottom() && y >= (child.getTop() + getItemHeight() + BookImageView.coverTopPadding)) {
                row = i / getNumColumns();
                break;
            }
        }

        if (row == invalidRow) {
            return position;
        }

        // Narrows the columns to test on a partial last row. Example: with 7 items and 3 columns,
        // row 2 has 7 - 6 = 1 < 3, so count becomes 7 % 3 = 1.
        int count = getNumColumns();
        if (num - row * getNumColumns() < getNumColumns()) {
            count = num % getNumColumns();
        }

        if (count == 1) {
            // 只有一列时取第一列
            column = 0;
        } else {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(row * getNumColumns() + i);
                if (child != null) {
                    // The last column takes any x right of the previous cell's right edge minus
                    // rightPadding and gapPx. That cell exists because count is at least 2 in this
                    // loop.
                    if (i == count - 1) {
                        if (x >= getChildAt(row * getNumColumns() + count - 2).getRight() - BookshelfLayout.rightPadding - gapPx) {
                            column = i;
                            break;
                        }
                    } else if (i == 0) {
                        // The first column takes any x up to its own right edge minus rightPadding
                        // and gapPx.
                        if (x <= child.getRight() - BookshelfLayout.rightPadding - gapPx) {
                            column = i;
                            break;
                        }
                    } else {
                        LOG.I("HAHA", "x=" + x);
                        LOG.I("HAHA", "child.XX=" + (child.getRight() - BookshelfLayout.rightPadding - gapPx));
                        // A middle column takes x between the previous cell's trimmed right edge
                        // and its own full right edge.
                        if (x <= child.getRight() && x > (getChildAt(row * getNumColumns() + i - 1).getRight() - BookshelfLayout.rightPadding - gapPx)) {
                            column = i;
                            break;
                        }
                    }
                }
            }
        }

        if (row == invalidRow || column == invalidColumn) {
            return position;
        }
        // Converts the visible row and column to an adapter position. Example: first visible 6, 3
        // columns, row 1, column 2 gives 6 + 3 + 2 = 11.
        position = getFirstVisiblePosition() + row * getNumColumns() + column;

        return position;
    }

    private void logMessage(String message, Object... args) {
        LOG.I("AbsViewGridBookShelf", message);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public AbsViewGridBookShelf(Context context) {
        super(context);

        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // Installs the wrapping listener even with no caller listener, so isScrolling is tracked
        // from the start.
        setOnScrollListener(null);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragOverlay = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        dragOverlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        dragOverlay.setLayoutParams(params);
        dragOverlay.setDescendantFocusability(FrameLayout.FOCUS_BLOCK_DESCENDANTS);// 防止抢焦点
        ImageView view = new BookDragView(context);
        view.setId(R.id.bookshelf_book_image);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        dragOverlay.addView(view, params1);

        // 编辑栏高度
        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            if (((ActivityBase) APP.getCurrActivity()).isTransparentStatusBarAble()) {
                editBarHeight += Util.getStatusBarHeight();
            }
        }
    }

    /**
     * Stores the first child and a rect of (-width*(columnCount-1), height) for the move from a
     * row's last column to the next row's first. It needs columnCount set and at least one child,
     * which animateReorder checks before calling it.
     */
    private void captureFirstChild() {// 取第一个child
        int direction = 1;
        View childAt = getChildAt(0);
        firstChildRect = new Rect(direction * (-childAt.getWidth() * (columnCount - 1)), direction * childAt.getHeight(), 0, 0);
        firstChildView = childAt;
    }

    // 根据触碰的位置的x y算出触碰的item
    protected int getPositionAtTouch(int x, int y, int rawY) {
        if ((this instanceof ViewGridBookShelf) && editMode && rawY <= editBarHeight) {
            return -1;
        }
        if (y > getBottom() - getPaddingBottom()) {
            return -1;
        }
        int position = -1;
        int row = -1;
        int column = -1;
        // Counts attached children, unlike getPositionAtPoint, which uses getItemCount.
        int num = getChildCount();
        for (int i = 0; i < num; i += getNumColumns()) {
            View child = getChildAt(i);
            if (i == 0 && child instanceof IAdView && num > 1) {
                child = getChildAt(1);
            }
            if (y <= child.getBottom() - BookImageView.ITEM_BOTTOM_HEIGHT && y >= child.getTop() + getItemHeight() + BookImageView.coverTopPadding) {
                row = i / getNumColumns();
                break;
            }
        }

        if (row == invalidRow) {
            return position;
        }

        int count = getNumColumns();
        if (num - row * getNumColumns() < getNumColumns()) {
            count = num % getNumColumns();
        }

        // An x in the left or right padding of every cell matches no column, so the touch returns
        // -1.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(row * getNumColumns() + i);
            if (x <= child.getRight() - BookshelfLayout.rightPadding && x > (child.getLeft() + BookshelfLayout.leftPadding)) {
                column = i;
                break;
            }
        }
        if (row == invalidRow || column == invalidColumn) {
            return position;
        }
        position = getFirstVisiblePosition() + row * getNumColumns() + column;
        return position;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    // 位置变化的动画
    protected void animateReorder(int oldPosition, int newPosition) {
        columnCount = getNumColumns();
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            if (getChildCount() > 0) {
                captureFirstChild();
            }
            for (int pos = oldPosition; pos < newPosition; pos++) {
                // Subtracting the first visible position turns the adapter position into a child
                // index, which is null for cells off screen.
                View v = getChildAt(pos - getFirstVisiblePosition());
                Rect r = new Rect();
                if (v == null) {
                    r.set(firstChildRect);
                } else if (pos == 4) {
                    r.set(-(v.getWidth() - Util.distance), v.getHeight(), 0, 0);
                } else if (pos == 5) {
                    continue;
                } else if ((pos + 1) % columnCount == 0) {
                    r.set(-(v.getWidth() + Util.distance) * (columnCount - 1), v.getHeight(), 0, 0);
                } else {
                    r.set(v.getWidth() + Util.distance, 0, 0, 0);
                }
                // 取不到child时使用缓存的第一个child
                resultList.add(AnimationHelper.createMoveAnimator(v == null ? firstChildView : v, r.left, r.right, r.top, r.bottom, false));
            }
        } else {
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View v = getChildAt(pos - getFirstVisiblePosition());
                if (v == null) {
                    continue;
                }
                Rect r = new Rect();
                if (pos == 6) {
                    r.set(v.getWidth() - Util.distance, -v.getHeight(), 0, 0);
                } else if (pos == 5) {
                    continue;
                } else if ((pos + columnCount) % columnCount == 0) {
                    r.set((v.getWidth() + Util.distance) * (columnCount - 1), -v.getHeight(), 0, 0);
                } else {
                    r.set(-v.getWidth() - Util.distance, 0, 0, 0);
                }
                resultList.add(AnimationHelper.createMoveAnimator(v, r.left, r.right, r.top, r.bottom, false));
            }

        }
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());// 先加速后减速
        AnimatorListenerAdapter l = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the reorder finished only when the whole set ends, so animationDone stays
                // false while any cell is still moving.
                animationDone = true;
                super.onAnimationEnd(animation);
            }
        };
        resultSet.addListener(l);
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.start();
    }

    public BaseFAVFragment getFavFragment() {
        return favFragment;
    }

    @Override
    public int getNumColumns() {
        return super.getNumColumns();
    }

    /**
     * Shifts the raw y by the status bar delta from IMenu before it is given to the drag view.
     */
    protected float getAdjustedY() {
        return rawY - IMenu.getDetaStatusBar();
    }

    /**
     * Makes a screen y relative to the top of the activity's decor view, for use when the app sits
     * in the bottom half of multi-window.
     */
    protected float getWindowRelativeY(float y) {
        ((Activity) getContext()).getWindow().getDecorView().getLocationOnScreen(windowLocation);
        return y - windowLocation[1];
    }

    /**
     * A y below the last item's bottom drops onto the last item. The last item is looked up as
     * child num - 1, and both results pass through the ad filter.
     */
    protected int getPositionForDrop(int x, int y) {
        int num = getItemCount();
        if (num > 0 && y > getChildAt(num - 1).getBottom()) {// 超出底部时返回最后一个
            return filterAdPosition(getFirstVisiblePosition() + num - 1);
        }

        int position = getPositionAtPoint(x, y);
        LOG.I("HAHA", "position=" + position);

        return filterAdPosition(position);
    }

    /**
     * Unlike a drop, a y below the last item gives invalidPosition, so hovering past the end
     * highlights nothing.
     */
    protected int getPositionForDragOver(int x, int y) {
        int num = getItemCount();
        if (num > 0 && y > getChildAt(num - 1).getBottom()) {
            return invalidPosition;
        }

        return getPositionAtPoint(x, y);
    }

    // 焦点变化期间拦截requestLayout
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        inFocusChange = true;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        inFocusChange = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 拖动中的事件交给拖动视图处理
        if (dragView != null && dragView.isShown()) {
            // 记录x、y
            downX = event.getX();
            downY = event.getY();
            rawY = event.getRawY();
            if (APP.isInMultiWindowBottom) {
                rawY = getWindowRelativeY(rawY);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    event.setLocation(downX, getAdjustedY());
                    dragView.onDragTouchEvent(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    event.setLocation(downX, getAdjustedY());
                    dragView.onDragTouchEvent(event);
                    break;
            }
            lastTouchY = downY;// 上一个y
            lastEventTime = event.getEventTime();

            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) event.getX();
            touchRawY = (int) event.getRawY();
            if (APP.isInMultiWindowBottom) {
                touchRawY = getWindowRelativeY(touchRawY);
            }
            // The position is found with the unadjusted raw y, which the edit bar test compares
            // against editBarHeight.
            touchDownPos = getPositionAtTouch((int) event.getX(), (int) event.getY(), (int) event.getRawY());
        }
        return super.onTouchEvent(event);
    }

    /** Keeps isScrolling up to date, then hands every call on to the given listener. */
    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // Always wraps the listener so that isScrolling is updated before the caller's listener,
        // if any, is called.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                isScrolling = scrollState != SCROLL_STATE_IDLE;
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** Edit mode: touches inside the edit bar at the top of the main shelf hit no cell then. */
    public void setEditing(boolean editing) {
        editMode = editing;
    }

    public void setItemClickListener(ShelfItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setFavFragment(BaseFAVFragment favFragment) {
        this.favFragment = favFragment;
    }

    @Override
    public void requestLayout() {
        // Only the first requestLayout during a focus change is dropped, because the flag is
        // cleared after every call and later calls in the same change go through.
        if (!inFocusChange) {
            super.requestLayout();
        }
        inFocusChange = false;
    }

}
