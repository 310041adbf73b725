/*
 * Extends ListView to draw a pinned group header and handle taps on it. Both only happen when mode
 * is 2. After each normal draw, dispatchDraw paints an off-screen label view at the top, titled
 * from the first visible item, and pushes it upward while the next real label row slides under it.
 * The header height is learned from the first visible label row and reused by the tap detector. A
 * tap landing inside that height calls tapListener.onDone.
 */
package com.torbedor.iReader.local.filelocal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;
import app.bookfile.ActionCallback;

public class FileLocalListView extends ListView {
    /**
     * Starts at -1, so until a label row has been drawn no tap can fall inside the header area.
     */
    private int labelHeight = -1;
    /**
     * Inflated once and never attached to the hierarchy; it is measured, laid out and drawn by
     * hand in dispatchDraw.
     */
    private View labelView;
    private LayoutInflater inflater = null;
    private TextView labelText;
    private FileItem currentItem;
    private FileListAdapter adapter;
    private int labelTop, labelRight, labelBottom;
    private int labelLeft;
    private int labelOffsetY;
    private int mode;
    private int stickyOffset;
    public ActionCallback tapListener;

    private TouchGestureDetector touchDetector;
    private int downX;
    private int downY;
    private int rawTouchY;

    class TouchGestureDetector extends GestureDetector {
        public TouchGestureDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Records the coordinates of every event, not only the down event, before normal
            // gesture detection runs.
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            rawTouchY = (int) ev.getRawY();
            LOG.I("onTouchEvent", "onTouchEvent mDownY:" + downY + " mRawY:" + rawTouchY);
            return super.onTouchEvent(ev);
        }
    }


    class ListGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Adapter adapter = getAdapter();
            // The tap only counts when it lands in the header band, the list has rows and the view
            // is in mode 2; the event is then consumed.
            if (e.getY() < labelHeight && tapListener != null) {
                if (adapter != null && adapter.getCount() > 0) {
                    if (mode == 2) {
                        tapListener.onDone();
                        return true;
                    }
                }
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public FileLocalListView(Context context) {
        super(context);
        initLabelView(context);
    }

    public FileLocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabelView(context);
    }

    public FileLocalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLabelView(context);
    }

    @SuppressLint("InflateParams")
    private void initLabelView(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        labelView = inflater.inflate(R.layout.file_browser_label_listview_layout, null);
        labelText = (TextView) labelView.findViewById(R.id.file_list_label_text);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The pinned header exists only in mode 2 and needs at least one child row to measure
        // from.
        if (mode != 2 || getChildCount() <= 0)
            return;
        // 在列表顶部绘制悬停的分组标签，下一个标签靠近时向上推出
        try {
            // Any failure, for example an adapter that is not a FileListAdapter, is printed and no
            // header is drawn for this frame.
            adapter = (FileListAdapter) getAdapter();
            int position = getFirstVisiblePosition();
            currentItem = adapter.getItem(position);
            View lastSectionChild = null;
            final int childCount = getChildCount();
            // Takes the first visible label row, identified by its LabelViewHolder tag, as both
            // the height source and the row that pushes the header.
            for (int i = 0; i < childCount; ++i) {
                View c = getChildAt(i);
                if (c.getTag() instanceof FileListAdapter.LabelViewHolder) {
                    labelHeight = c.getMeasuredHeight();
                    lastSectionChild = c;
                    break;
                }
            }
            labelLeft = getLeft() + getLeftPaddingOffset();
            labelTop = getTop() + getTopPaddingOffset();
            labelRight = getRight() - getRightPaddingOffset();
            labelBottom = labelTop + labelHeight;
            labelOffsetY = 0;
            stickyOffset = lastSectionChild == null ? 0 : lastSectionChild.getTop();
            // When the next label's top is inside the header band, the header shifts up by the
            // overlap. With labelHeight 40 and a label top of 25, labelOffsetY is -15, so the
            // header is drawn 15 px higher.
            if (stickyOffset > 0 && stickyOffset < labelHeight) {
                labelOffsetY = stickyOffset - labelHeight;
            }
            if (currentItem != null)
                labelText.setText(currentItem.mTitle);
            // Skips drawing when the first visible row is position 0 and the first label row has
            // moved below the top edge.
            if (position != 0 || stickyOffset <= 0) {
                labelView.measure(labelRight - labelLeft, labelHeight);
                labelView.layout(labelLeft, labelTop, labelRight, labelBottom);
                canvas.save();
                canvas.translate(0, labelOffsetY);
                labelView.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    public int getDownX() {
        return downX;
    }

    public int getRawTouchY() {
        return rawTouchY;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Installs the detector through an OnTouchListener. Whenever the detector returns true for an
     * event, ListView's own touch handling does not receive that event.
     */
    public void setTapListener(ActionCallback mTapListener) {
        this.tapListener = mTapListener;
        touchDetector = new TouchGestureDetector(new ListGestureListener());
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchDetector.onTouchEvent(event);
            }
        });
    }

    public void setMode(int mMode) {
        mode = mMode;
    }
}
