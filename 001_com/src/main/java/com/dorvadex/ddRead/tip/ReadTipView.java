/*
 * Builds the reading page's tip panel from the read_page_tip layout, showing either a rating bar
 * or a remark entry, and hands it out through getRootView for the caller to attach. The
 * constructor inflates and binds the child views, so the setters can be called straight after
 * construction. One click listener serves both the root and the close button.
 */
package com.dorvadex.ddRead.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.ui.view.RatingBar2;

public class ReadTipView {


    private TextView labelView;
    private View closeView;
    private RatingBar2 ratingBar;
    private View remarkView;
    private View contentLayout;
    private Context context;

    private View rootView;
    private int mode;

    /**
     * Returning true consumes every touch on the content area, so taps inside it stop there
     * instead of reaching the root's click listener.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public ReadTipView(Context context) {
        this.context = context;
        initView();
    }

    private Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Calling this again reuses the inflated root, rebinds the children, makes the root visible
     * and resets the rating to 0.
     */
    public void initView() {
        if (rootView == null) {
            // The layout is inflated with no parent, so the caller must attach the returned view.
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.read_page_tip, null);
        }
        rootView.setVisibility(View.VISIBLE);
        contentLayout = rootView.findViewById(R.id.content_layout);
        closeView = rootView.findViewById(R.id.close);
        labelView = (TextView) rootView.findViewById(R.id.label);
        remarkView = rootView.findViewById(R.id.remark_view);
        ratingBar = (RatingBar2) rootView.findViewById(R.id.start_view);
        // The rating bar accepts touches so the user can rate.
        ratingBar.setTouchEnabled(true);
        ratingBar.setRating(0);

        contentLayout.setOnTouchListener(touchBlocker);

    }

    /**
     * The same listener receives clicks from the root and from the close view, and it can tell
     * them apart by the View argument.
     */
    public void setOnViewClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
        closeView.setOnClickListener(listener);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setRating(int rating) {
        ratingBar.setRating(rating);
    }

    public void setOnRatingChangeListener(RatingBar2.OnRatingChangeListener listener) {
        ratingBar.setOnRatingChangeListener(listener);
    }

    public void setOnRemarkClickListener(View.OnClickListener listener){
        remarkView.setOnClickListener(listener);
    }

    // mode 1 shows the remark entry instead of the rating bar
    public void setMode(int mode){
        // Any mode other than 1 shows the rating bar and hides the remark entry.
        this.mode = mode;
        if(mode == 1){
            remarkView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }else{
            remarkView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }
}
