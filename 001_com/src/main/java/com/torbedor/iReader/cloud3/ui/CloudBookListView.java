/*
 * Extends ListView with a label view inflated at construction. Once setLabelListener is called,
 * touches on that label are fed to a gesture detector. A single tap whose y lies below
 * headerHeight, while the adapter holds at least one row, calls the listener's onDone and consumes
 * the tap. The draw, touch and intercept overrides and most gesture callbacks only delegate to the
 * superclass.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;

import app.bookfile.ActionCallback;

/*
 * 拥有Label的ListView
 */
public class CloudBookListView extends ListView {

    private int touchDownY;

    /**
     * Called with onDone when a qualifying tap lands on the label.
     */
    public ActionCallback labelListener;// 标签监听器
    public CloudBookListView(Context context) {
        super(context);
        initLabel(context);
    }

    private TextView labelText;// Header的文本显示
    private int fadeAlpha;
    private int labelHeight;// Header的高度
    private LayoutInflater inflater = null;
    /**
     * While this stays -1, the tap test in onSingleTapUp fails for any y of 0 or more, so the
     * listener is not reached.
     */
    private int headerHeight = -1;
    @SuppressLint("InflateParams")
    private void initLabel(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The label is inflated with no parent, which is why the inflate lint warning is
        // suppressed; layout params from the XML root are not applied.
        labelView = inflater.inflate(R.layout.file_browser_label_listview_layout, null);
        labelText = (TextView) labelView.findViewById(R.id.file_list_label_text);
    }

    private View labelView;

    public void setLabelListener(ActionCallback listener){
        labelListener = listener;
        // The detector and the label's touch listener are created only on the first call; later
        // calls only replace labelListener.
        if (gestureDetector == null) {
            gestureDetector = new TouchDetector(new TapListener());
            labelView.setClickable(true);
            labelView.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    gestureDetector.onTouchEvent(ev);
                    // Returning true consumes every touch on the label, so it reaches only the
                    // gesture detector.
                    return true;
                }
            });
        }
    }
    private TouchDetector gestureDetector;

    private Rect tempRect = new Rect();
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private int scrollState;
    private int scrollOffset;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
    private int lastTouchY;

    class TapListener extends GestureDetector.SimpleOnGestureListener {



        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {


            Adapter adapter = getAdapter();
            // The tap must fall within headerHeight, a listener must be set, and the adapter must
            // be non-null with at least one row; otherwise default handling applies.
            if (event.getY() < headerHeight && labelListener != null && adapter != null
                    && adapter.getCount() > 0) {
                labelListener.onDone();
                return true;
            }

            return super.onSingleTapUp(event);
        }
    }

    private CloudBookInfo cloudItem;

    public CloudBookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabel(context);
    }

    public CloudBookListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLabel(context);
    }

    class TouchDetector extends GestureDetector {
        public TouchDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(ev);
        }
    }
}
