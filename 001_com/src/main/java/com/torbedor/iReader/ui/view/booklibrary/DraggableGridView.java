package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.torbedor.iReader.ui.adapter.MyChannelAdapter;

/**
 * "My channels" grid. A long press enters edit mode and picks up the cell; moving it over
 * another editable cell reorders the list (through {@link MyChannelAdapter#move(int, int)}).
 * Cells that are not editable (fixed channels) neither move nor let others move onto them.
 */
public class DraggableGridView extends ChannelGridView {

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean isEdit);
    }

    public interface OnChannelMoveListener {
        /** The order changed (true) or went back to where it was (false) during a drag. */
        void onOrderChanged(boolean channelsChanged);

        /** A drag ended with the cell at toIndex. */
        void onItemMoved(int toIndex);
    }

    private boolean mEditMode;
    private boolean mDragging;
    private int mDragPosition = INVALID_POSITION;
    private int mStartPosition = INVALID_POSITION;
    private View mDragView;
    private float mDownX;
    private float mDownY;
    private float mViewStartX;
    private float mViewStartY;
    private int mHiddenPosition = INVALID_POSITION;
    private OnEditModeChangeListener mEditModeChangeListener;
    private OnChannelMoveListener mMoveListener;

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a fixed cell still enters edit mode but starts no drag.
                // Returning true consumes the press, so no click follows.
                if (!isItemEditable(position)) {
                    if (!mEditMode) {
                        setEditMode(true);
                    }
                    return true;
                }
                if (!mEditMode) {
                    setEditMode(true);
                }
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        mEditModeChangeListener = listener;
    }

    public void setOnChannelMoveListener(OnChannelMoveListener listener) {
        mMoveListener = listener;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        if (mEditMode == editMode) {
            return;
        }
        mEditMode = editMode;
        if (mEditModeChangeListener != null) {
            mEditModeChangeListener.onEditModeChanged(editMode);
        }
    }

    public boolean isDragging() {
        return mDragging;
    }

    /** Hides the cell at position (it is flying to the other grid); -1 shows all. */
    public void hideItem(int position) {
        // The position is kept so layoutChildren hides the same cell again after a rebind. -1 is
        // INVALID_POSITION and hides nothing.
        mHiddenPosition = position;
        // Child indexes count from the first visible cell. An off-screen position gives null and
        // only the stored position applies.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child != null) {
            child.setVisibility(INVISIBLE);
        }
    }

    /** Rebinds the visible cells (after edit mode or the data changed). */
    public void refreshViews() {
        // A rebind shows every cell again, including one hidden by hideItem.
        mHiddenPosition = INVALID_POSITION;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof MyChannelAdapter) {
            ((MyChannelAdapter) adapter).notifyDataSetChanged();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getFirstVisiblePosition() + i;
            // setX works through translation, so resetting it during a drag would snap the dragged
            // cell back. Outside a drag it clears offsets left on recycled views.
            if (!mDragging) {
                child.setTranslationX(0);
                child.setTranslationY(0);
            }
            // Visibility is set again on every layout because recycled views keep whatever
            // visibility they last had.
            child.setVisibility(position == mHiddenPosition ? INVISIBLE : VISIBLE);
        }
    }

    private boolean isItemEditable(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof MyChannelAdapter) {
            return ((MyChannelAdapter) adapter).isEditable(position);
        }
        // With any other adapter every cell counts as editable.
        return true;
    }

    private void startDrag(View view, int position) {
        mDragging = true;
        mDragView = view;
        mDragPosition = position;
        mStartPosition = position;
        // stopDrag animates the cell back to this spot. moveTo moves the spot to the new slot.
        mViewStartX = view.getX();
        mViewStartY = view.getY();
        view.setScaleX(1.1f);
        view.setScaleY(1.1f);
        view.bringToFront();
        // This stops parents such as a ScrollView from taking over the gesture while a cell is
        // dragged.
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down point is also caught here because a child may consume ACTION_DOWN, which the
        // grid then sees only through interception.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        // Once a drag starts, the grid takes every event so the moves reach onTouchEvent and not
        // the cell.
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        if (!mDragging || mDragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // The cell follows the finger's offset from the down point, added to where the
                // cell started.
                mDragView.setX(mViewStartX + ev.getX() - mDownX);
                mDragView.setY(mViewStartY + ev.getY() - mDownY);
                // The target is the cell under the finger. Gaps between cells give
                // INVALID_POSITION and cause no move.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target != mDragPosition && isItemEditable(target)) {
                    moveTo(target);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                return true;
            default:
                // Other actions, such as a second pointer, are swallowed during a drag.
                return true;
        }
    }

    private void moveTo(int target) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof MyChannelAdapter)) {
            return;
        }
        ((MyChannelAdapter) adapter).move(mDragPosition, target);
        // The dragged channel now sits at target in the data.
        mDragPosition = target;
        if (mMoveListener != null) {
            // The value is false when the drag has come back to its start slot.
            mMoveListener.onOrderChanged(mDragPosition != mStartPosition);
        }
        // After the rebind the dragged channel is drawn by the cell at target; keep that one
        // under the finger.
        mDragView.setScaleX(1f);
        mDragView.setScaleY(1f);
        mDragView.setTranslationX(0);
        mDragView.setTranslationY(0);
        mHiddenPosition = INVALID_POSITION;
        // Lay out now, so the child at target is already in its slot before its position is read
        // below.
        layoutChildren();
        View next = getChildAt(target - getFirstVisiblePosition());
        if (next != null) {
            // The down point shifts by the same amount as the start point, so the finger offset is
            // kept and the cell does not jump. Example: start 0, down 50, finger 150 puts the cell
            // at 100. With the next slot at 100, down becomes 150, and the cell stays at 100 + 150
            // - 150 = 100.
            mDownX += next.getX() - mViewStartX;
            mDownY += next.getY() - mViewStartY;
            mViewStartX = next.getX();
            mViewStartY = next.getY();
            mDragView = next;
            mDragView.setScaleX(1.1f);
            mDragView.setScaleY(1.1f);
            mDragView.bringToFront();
        }
    }

    private void stopDrag() {
        // These are read before the fields are cleared below.
        View view = mDragView;
        int end = mDragPosition;
        mDragging = false;
        mDragView = null;
        mDragPosition = INVALID_POSITION;
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.animate().x(mViewStartX).y(mViewStartY).setDuration(150).start();
        }
        // onItemMoved fires only when the drag ends away from where it began, so a drag that
        // returns to its start reports nothing here.
        if (mMoveListener != null && end != INVALID_POSITION && end != mStartPosition) {
            mMoveListener.onItemMoved(end);
        }
        mStartPosition = INVALID_POSITION;
    }
}
