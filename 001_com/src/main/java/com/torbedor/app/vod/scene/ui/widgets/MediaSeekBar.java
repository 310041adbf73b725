/*
 * Wraps an inflated SeekBar and its time labels in one view, and maps the bar's progress ticks to
 * millisecond positions over a duration. setDuration sets the tick count, and setPosition moves
 * the bar from outside unless the user is dragging. Drag callbacks report positions to an optional
 * SeekListener while switching the thumb style and showing the time layout. Touches anywhere on
 * this view are forwarded to the SeekBar. The shared tracking flag decides both whether outside
 * position updates move the bar and whether progress changes reach the listener.
 */
package com.torbedor.app.vod.scene.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.app.vod.scene.R;
import androidx.core.content.ContextCompat;

import com.torbedor.iReader.tools.Util;

public class MediaSeekBar extends RelativeLayout {
    private SeekBar seekBar;
    private TextView seekPosText;
    private TextView seekDurationText;
    private TextView positionText;
    private TextView durationText;
    private LinearLayout timeLayout;
    private LinearLayout areaLayout;

    /**
     * Total length in milliseconds; it stays 0 until setDuration is called, and every
     * progress-to-time conversion scales by it.
     */
    private long duration;
    private long position;
    /**
     * True from an accepted onStartTrackingTouch until the matching onStopTrackingTouch;
     * setPosition and onProgressChanged both check it.
     */
    private boolean tracking;
    private SeekListener seekListener;

    private final View rootView;

    public MediaSeekBar(Context context) {
        this(context,null);
    }

    public MediaSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MediaSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout, and
        // the lookups below search that inflated tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.media_player_seekbar, this, true);
        seekBar = rootView.findViewById(R.id.seekBar);
        seekPosText = rootView.findViewById(R.id.seek_curPos);
        seekDurationText = rootView.findViewById(R.id.seek_duration);
        positionText = rootView.findViewById(R.id.curPos);
        durationText = rootView.findViewById(R.id.duration);
        timeLayout = rootView.findViewById(R.id.ll_time);
        areaLayout = rootView.findViewById(R.id.area);
        // Every touch on the whole control is routed to the SeekBar, so the drag area is larger
        // than the bar itself.
        setOnTouchListener((v, event) -> dispatchSeekBarTouch(v, event));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress captured when a drag begins, so that onSeekEnd can report both the start
            // and the end of the drag.
            int startProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 30 of max 120 with a 120000 ms duration gives 0.25 * 120000 =
                // 30000 ms. The labels update on every change, including those made by
                // setPosition.
                long seekPos = (int) ((float) progress / seekBar.getMax() * duration);
                //当前时间
                positionText.setText(formatTime(seekPos));

                durationText.setText(formatTime(duration));

                // Outside a drag only the labels change; the listener hears only user-driven
                // changes made while tracking.
                if (!tracking) {
                    return;
                }
                if (seekListener != null && fromUser) {
                    seekListener.onSeekProgress(seekPos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A second start while a drag is already active is ignored, so startProgress keeps
                // the first value.
                if (tracking) {
                    return;
                }
                setTrackingMode(true);
                tracking = true;
                startProgress = seekBar.getProgress();
                long seekPos = (long) ((float) startProgress / seekBar.getMax() * duration);
                if (seekListener != null) {
                    seekListener.onSeekStart(seekPos);
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A stop without an accepted start only records the analytics click; no listener
                // call is made.
                if (!tracking) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                    return;
                }
                setTrackingMode(false);
                tracking = false;
                // Both ends use the same scale. Example: startProgress 10, final progress 40, max
                // 100 and duration 200000 give start 20000 and end 80000.
                float startPos = (float) startProgress / seekBar.getMax() ;
                float endPos = (float) seekBar.getProgress() / seekBar.getMax();
                long start = (long) (startPos * duration);
                long end = (long) (endPos * duration);
                if (seekListener != null) {
                    seekListener.onSeekEnd(start, end);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

    }

    /**
     * 将本控件上的触摸事件转交给 SeekBar
     */
    private boolean dispatchSeekBarTouch(View v, MotionEvent event) {
        seekBar.dispatchTouchEvent(event);
        // Returning true consumes the event, so the following MOVE and UP events keep arriving
        // here.
        return true;
    }

    private void setTrackingMode(boolean begin) {
        // The cast requires the SeekBar's parent in the inflated layout to be a LinearLayout;
        // otherwise it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
        seekBar.setLayoutParams(layoutParams);
        if (begin) {
            setThumbStyle(true);
            // While dragging, ancestors are asked not to intercept the gesture; passing false on
            // stop gives them back the ability to intercept.
            requestDisallowInterceptTouchEvent(true);
            setTimeLayoutVisible(true);
        } else {
            setThumbStyle(false);
            requestDisallowInterceptTouchEvent(false);
            setTimeLayoutVisible(false);
        }
    }

    public long getPosition() {
        return position;
    }
    public void setAreaPadding(boolean isLand){
        areaLayout.setPadding(areaLayout.getPaddingLeft(),areaLayout.getPaddingTop(),areaLayout.getPaddingRight(),isLand?0:Util.dipToPixel2(1));
    }

    public void setPosition(long position) {
        // During a drag the stored position and the bar stay put, but the seek label below still
        // shows the incoming time. Example: position 45000, duration 90000 and max 100 give
        // progress 50.
        if (!tracking) {
            this.position = position;
            float rate = (float) position / duration;
            int progress = (int) (rate * seekBar.getMax());
            seekBar.setProgress(progress);
        }
        seekPosText.setText(formatTime(position));
    }

    public void setDuration(long duration) {
        // An unchanged duration returns early, so the max and the label are not reset.
        if (duration == this.duration) {
            return;
        }
        this.duration = duration;
        //进度条总段数随总时长变化，最少为100
        seekBar.setMax(Math.max((int) (duration / 1000L), 100));
        seekDurationText.setText(formatTime(duration));
    }

    /**
     * 设置是否显示当前位置和总时长
     */
    public void setShowDuration(boolean show) {
        // Also resets the thumb to its normal, non-drag look.
        setThumbStyle(false);
        seekDurationText.setVisibility(show ? VISIBLE : GONE);
        seekPosText.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setThumbStyle(boolean light) {

        if (seekBar == null) {
            return;
        }
        // The light drawables are used while a drag is active (see setTrackingMode); the others
        // are used at rest.
        if (light) {
            seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.shape_seek_thumb_v));
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_light_v));
        } else {
            seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.shape_seekbar_thumb));
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_v));
        }
    }

    public void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setTimeLayoutVisible(boolean timeLayoutVisible) {
        timeLayout.setVisibility(timeLayoutVisible ? VISIBLE : GONE);
    }


    public void onVisibilityChanged(int visibility) {

    }

    public interface SeekListener {
        /**
         * 响应进度滑动开始事件
         */
        void onSeekStart(long progress);

        /**
         * 响应进度滑动结束事件
         */
        void onSeekEnd(long startPos, long endPos);

        /**
         * 响应进度滑动事件
         */
        void onSeekProgress(long seekPos);
    }

    /** mm:ss, or h:mm:ss from one hour on; whole seconds, truncated. */
    static String formatTime(long timeMs) {
        // Negative input counts as zero. Example: 3725000 ms is 3725 s, shown as 1:02:05, and
        // 65000 ms is shown as 01:05; Locale.US keeps the digits ASCII.
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", minutes, seconds);
    }
}
