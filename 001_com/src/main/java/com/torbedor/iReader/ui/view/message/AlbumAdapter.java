package com.torbedor.iReader.ui.view.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * Footer of the message list. States: 0 idle (more can be loaded), 1 loading, 2 no more
 * messages, 3 failed. In the failed state a tap reports {@link OnStateChangeListener#onStateChanged}
 * with 3, which the list answers with a retry; setState itself never calls the listener.
 */
public class AlbumAdapter extends LinearLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_FAILED = 3;

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    private final ProgressBar mProgress;
    private final TextView mText;
    /**
     * -1 matches no state, so the constructor's setState(STATE_IDLE) is not skipped by the
     * equality check.
     */
    private int mState = -1;
    private OnStateChangeListener mListener;

    public AlbumAdapter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel(context, 14);
        setPadding(0, pad, 0, pad);

        mProgress = new ProgressBar(context);
        int size = Util.dipToPixel(context, 16);
        LayoutParams plp = new LayoutParams(size, size);
        plp.rightMargin = Util.dipToPixel(context, 8);
        addView(mProgress, plp);

        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // The colour is read once at construction, so a later theme change is not applied.
        mText.setTextColor(ThemeManager.getInstance().getColor(R.color.color_common_text_tertiary));
        addView(mText);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failed state reacts to taps. The value 3 means a retry is asked for;
                // the footer's state does not change here.
                if (mState == STATE_FAILED && mListener != null) {
                    mListener.onStateChanged(STATE_FAILED);
                }
            }
        });
        setState(STATE_IDLE);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Setting the same state again does nothing, so the text is not reset.
        if (mState == state) {
            return;
        }
        mState = state;
        switch (state) {
            case STATE_LOADING:
                mProgress.setVisibility(VISIBLE);
                mText.setText("正在加载…");
                break;
            case STATE_NO_MORE:
                mProgress.setVisibility(GONE);
                mText.setText("没有更多了");
                break;
            case STATE_FAILED:
                mProgress.setVisibility(GONE);
                mText.setText("加载失败，点击重试");
                break;
            case STATE_IDLE:
            // An unknown value shows the idle text, but mState keeps the unknown value, so
            // getState returns it.
            default:
                mProgress.setVisibility(GONE);
                mText.setText("上拉加载更多");
                break;
        }
    }
}
