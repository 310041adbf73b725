/*
 * Reading page tip that inflates its layout in the constructor and shows a label, a close button
 * and either a star rating bar or a remark view. A touch listener on the content area keeps taps
 * inside it from reaching the root view's click listener. setMode switches between the rating bar
 * and the remark view.
 */
package ui.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.ui.view.RatingBar2;

/**
 * 阅读页提示view
 */
public class ReadPageTip {

    private Context context;
    private View rootView;
    private View contentLayout;
    private View closeView;
    private View remarkView;
    private TextView labelView;
    private RatingBar2 ratingBar; // 评论打分
    private int mode; // 0 正常状态 1 评论模式

    public ReadPageTip(Context context) {
        this.context = context;
        init();
    }

    private Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Can be called again: it reuses the inflated root, makes it visible and resets the rating bar
     * to editable with zero stars.
     */
    public void init() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.read_page_tip, null);
        }
        rootView.setVisibility(View.VISIBLE);
        contentLayout = rootView.findViewById(R.id.content_layout);
        closeView = rootView.findViewById(R.id.close);
        labelView = rootView.findViewById(R.id.label);
        remarkView = rootView.findViewById(R.id.remark_view);
        ratingBar = rootView.findViewById(R.id.start_view);
        // Each init leaves the rating bar editable and empty, so an earlier score is not carried
        // over.
        ratingBar.setReadOnly(false);
        ratingBar.setStar(0);
        contentLayout.setOnTouchListener(consumeTouchListener);
    }

    /**
     * The root and close button share one listener, which can use the view it is given to tell
     * them apart.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
        closeView.setOnClickListener(onClickListener);
    }

    public void setLabel(String word) {
        labelView.setText(word);
    }

    public void setRatingListener(RatingBar2.OnRatingChangeListener listener) {
        ratingBar.setOnRatingChangeListener(listener);
    }

    /**
     * Sets the shown star count directly, for example to restore a score given earlier.
     */
    public void setRating(int score) {
        ratingBar.setStar(score);
    }

    public void setRemarkClickListener(View.OnClickListener onClickListener) {
        remarkView.setOnClickListener(onClickListener);
    }

    /**
     * Returning true consumes every touch on the content area, so under Android's dispatch a tap
     * there never becomes a click on the root view.
     */
    private View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public void setMode(int mode) {
        this.mode = mode;
        // Only mode 1 shows the remark view; any other value, not just 0, shows the rating bar.
        if (mode == 1) {
            remarkView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }
}
