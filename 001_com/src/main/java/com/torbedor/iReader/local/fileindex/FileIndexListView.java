/*
 * A list view that paints a copy of the section label row over its top edge while scrolling, so
 * the current section title stays visible unless the sort mode is 3. The label text comes from the
 * FileIndexAdapter item at the first visible position, and an on-screen label row moving into the
 * top band pushes the painted copy upward. Once a callback is set, a gesture detector watches
 * touches: it records the latest touch coordinates and handles a tap on the top label area
 * separately. The sort mode is set from outside and only steers drawing and tap handling.
 */
package com.torbedor.iReader.local.fileindex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import app.bookfile.ActionCallback;
import com.torbedor.iReader.local.filelocal.LocalFileHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.OverScrollListView;

/**
 * 浮动标题ListView
 */
public class FileIndexListView extends OverScrollListView
{
    /**
     * Inflated once from the same layout as the adapter's label rows and never attached to the
     * hierarchy; it is only measured, laid out and drawn by hand in dispatchDraw.
     */
    private View labelView;   //悬停的标题
    private TextView labelText;
    private View labelLine;
    private int labelLeft, labelTop, labelRight, labelBottom;
    /**
     * Stays -1 until a label row has been seen among the children; onSingleTapUp also compares tap
     * positions against it.
     */
    private int labelHeight = -1;  //标题栏高度
    private int labelOffsetY;   //标题的偏移量
    private LayoutInflater inflater = null;
    private int firstChildTop;
    private FileIndexItem currentLabelItem; //当前的标题

    private FileIndexAdapter fileAdapter;
    private int downY;
    private int downX;
    private int downRawY; //相对于屏幕
    private int sortMode;

    public ActionCallback callback;
    private ListAdapter listAdapter;
    private TouchDetector gestureDetector;

    public FileIndexListView(Context context) {
        super(context);
        initLabelView(context);
    }

    public FileIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabelView(context);
    }

    public FileIndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLabelView(context);
    }

    @SuppressLint("InflateParams")
    private void initLabelView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        labelView = inflater.inflate(R.layout.file_browser_label_layout_index, null);
        labelText = labelView.findViewById(R.id.file_list_label_text);
        labelLine = labelView.findViewById(R.id.file_list_label_line);
        labelLine.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super places the floating label above the rows.
        if (sortMode != 3 && getChildCount() > 0) {
            View headerView = null;
            try {
                fileAdapter = (FileIndexAdapter) getAdapter();
                int positionFirst = getFirstVisiblePosition();
                currentLabelItem = fileAdapter.getItem(positionFirst);
                int len = getChildCount();
                for (int i = 0; i < len; i ++) {
                    View view = getChildAt(i);
                    boolean header = false;
                    // Label rows are recognised by their LabelViewHolder tag; the first one among
                    // the visible children sets both the label height and the push-up position.
                    if (view.getTag() instanceof FileIndexAdapter.LabelViewHolder) {
                        header = true;
                    }
                    if (header) {
                        headerView = view;
                        labelHeight = headerView.getMeasuredHeight();
                        break;
                    }
                }
                labelLeft = getLeft() + getLeftPaddingOffset();
                labelTop = getTop() + getTopPaddingOffset();
                labelRight = getRight() - getRightPaddingOffset();
                labelBottom = labelTop + labelHeight;
                labelOffsetY = 0;
                firstChildTop = 0;
                if (headerView != null) {
                    firstChildTop = headerView.getTop();
                }
                // Push-up: when that label row sits inside the top band, the painted label moves
                // up by the overlap. Example: height 40 and row top 25 give offset -15, leaving 25
                // pixels of it visible.
                if (firstChildTop > 0 && firstChildTop < labelHeight) {
                    labelOffsetY = firstChildTop - labelHeight;
                }
                if (currentLabelItem != null) {
                    char newLabel = currentLabelItem.mTitle;
                    String newText = "";
                    // Titles 1 to 4 are codes mapped to text by LocalFileHelper.toLabel; any other
                    // char is shown as itself.
                    if (newLabel <= 4 && newLabel >= 1) {
                        newText = LocalFileHelper.toLabel(newLabel);
                    } else {
                        newText = String.valueOf(newLabel);
                    }
                    labelText.setText(newText);
                }
                // At the very top, with the first label row below the edge, the real row is
                // already visible, so no copy is drawn.
                if (positionFirst == 0 && firstChildTop > 0) {
                    return;
                }
                // The detached label view has no parent to lay it out, so it is measured and
                // positioned here before every draw.
                labelView.measure(labelRight - labelLeft, labelHeight);
                labelView.layout(labelLeft, labelTop, labelRight, labelBottom);
                canvas.save();
                canvas.translate(0, labelOffsetY);
                labelView.draw(canvas);// 绘制悬浮组的内容
                canvas.restore();

            } catch (Exception e) {
                // Any failure, such as an adapter that is not a FileIndexAdapter, only skips the
                // floating label for this frame.
                e.printStackTrace();
            }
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

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public int getDownRawY() {
        return downRawY;
    }

    /**
     * Returns one of two fixed labels: the second only for sort mode 1, the first for every other
     * mode.
     */
    public String getSortLabel() {
        if (sortMode != 1) {
            return "\u6309\u540d\u79f0";
        } else {
            return "\u6309\u65f6\u95f4";
        }
    }

    public int getSortMode() {
        return sortMode;
    }

    /**
     * Setting the callback also installs the touch listener; without it no coordinates are
     * recorded and label taps are not handled. When the detector returns true, the list does not
     * handle that event itself.
     */
    public void setCallback(ActionCallback listener) {
        callback = listener;
        gestureDetector = new TouchDetector(new ListGestureListener());
        this.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setSortMode(int mode) {
        sortMode = mode;
    }

    /**
     * Keeps the adapter exactly as passed for getListAdapter, while dispatchDraw casts
     * getAdapter() instead.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        super.setAdapter(adapter);
    }

    class ListGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap whose y lies within the label height, with a callback and a non-empty adapter,
            // counts as a tap on the floating label. In sort mode 2 it fires onDone and consumes
            // the tap; in other modes the event is marked cancelled and passed on.
            ListAdapter adapter = getAdapter();
            if (e.getY() < labelHeight && callback != null && adapter != null && adapter.getCount() > 0) {
                if (sortMode == 2) {
                    callback.onDone();
                    return true;
                }
                e.setAction(MotionEvent.ACTION_CANCEL);
            }
            return super.onSingleTapUp(e);
        }
    }

    class TouchDetector extends GestureDetector
    {

        public TouchDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The coordinates are updated on every event passing through, not only on presses, so
            // the getters return the latest touch position.
            downX = (int) event.getX();
            downY = (int) event.getY();
            downRawY = (int) event.getRawY();
            LOG.I("onTouchEvent", "onTouchEvent mDownY:" + downY + " mRawY:" + downRawY);
            return super.onTouchEvent(event);
        }
    }

}
