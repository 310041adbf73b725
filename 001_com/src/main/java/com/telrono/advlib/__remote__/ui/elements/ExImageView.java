/*
 * Shows either a normal image or an animated Movie (GIF), and draws the Movie itself frame by
 * frame. loadGif installs the movie, and onDraw then calls playMovie. playMovie picks the frame
 * from elapsed uptime, scales it to cover the view, and reports whether drawing should stop. While
 * it says no, onDraw invalidates again, and that forms the animation loop. Window focus pauses and
 * resumes play, playSetting and startPlay change auto-play and looping, and an optional
 * constructor callback runs when the view is hidden.
 */
package com.telrono.advlib.__remote__.ui.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.telrono.advlib.__remote__.framework.DownloadManUtils.handler.MainHandlerHolder;
import com.telrono.advlib.__remote__.utils.Logger;

public class ExImageView extends AppCompatImageView {
    private Movie mMovie;
    /**
     * Uptime in ms when the current pass began; 0 means not started, so the next draw restarts
     * timing from that frame's time.
     */
    private long mMovieStart;
    private Paint mPaint;
    private boolean mAutoPlay = true;
    private boolean mRepeatPlay = true;
    /**
     * Set while the window lacks focus; playMovie then stops asking for new frames.
     */
    private boolean mPause = false;
    /**
     * Optional callback run each time the view becomes invisible or gone; only the two-argument
     * constructor sets it.
     */
    private Runnable runnableGroup;

    public ExImageView(Context context) {
        super(context);
        init();
    }

    public ExImageView(Context context,Runnable runnableGroup){
        super(context);
        this.runnableGroup = runnableGroup;
        init();
    }

    public ExImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Light gray placeholder until loadGif clears the background to transparent.
        setBackgroundColor(0xffeeeeee);
        mPaint = new Paint();
    }

    /**
     * Draws one frame and returns true when onDraw should stop scheduling redraws: when paused,
     * when a non-repeating pass has ended, or when auto-play is off. Example: with a duration of
     * 2000 ms and 2500 ms since start, the frame time is 500.
     */
    private boolean playMovie(Canvas canvas) {
        if (canvas != null && mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            int duration = mMovie.duration();
            // A movie that reports zero length is treated as one second, so the modulo below never
            // divides by zero.
            if (duration == 0) {
                duration = 1000;
            }

            long movieTime = now - mMovieStart;
            int time = (int) (movieTime % duration);
            mMovie.setTime(time);

            // Uses the larger ratio so the movie covers the whole view and crops one side; a
            // 300x200 view with a 100x100 movie scales by 3.
            float scale = Math.max(getWidth() * 1.0f / mMovie.width(), getHeight() * 1.0f / mMovie.height());
            canvas.scale(scale, scale);
            mMovie.draw(canvas, 0f, 0f, mPaint);
            if (mPause) {
                return true;
            } else if (now - mMovieStart >= duration) {
                mMovie.setTime(duration);
                mMovie.draw(canvas, 0f, 0f, mPaint);
                if (!mRepeatPlay) {
                    return true;
                }
                mMovieStart = 0;
            }
        }

        return !mAutoPlay;
    }

    public void playSetting(boolean autoPlay, boolean repeat) {
        mAutoPlay = autoPlay;
        mRepeatPlay = repeat;
    }

    public void loadGif(@NonNull Movie movie) {
        setBackgroundColor(0x00000000);
        mMovieStart = 0;
        mMovie = movie;
        // Switches the view to a software layer before the Movie is drawn onto its canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();

    }

    /**
     * Applies a zero-saturation filter only to the paint used for movie frames; false leaves any
     * earlier filter in place.
     */
    public void setGrayImage(boolean ifGray){
        if(ifGray){
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            mPaint.setColorFilter(f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            try {
                // Invalidating only while playMovie returns false keeps the frame loop running as
                // long as playback should continue.
                if (!playMovie(canvas)) {
                    invalidate();
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (null != runnableGroup) {
           Logger.log("tester", "visibility == " + visibility);
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                runnableGroup.run();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Pause follows focus; when focus returns, play restarts from the beginning after 100 ms
        // on the main handler.
        mPause = !hasWindowFocus;

        if(!mPause)
            MainHandlerHolder.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                }
            },100);
    }

    /**
     * Turns auto-play on and clears the start time so the next draw starts a fresh pass.
     */
    public void startPlay() {
        mAutoPlay = true;
        mMovieStart = 0;
        invalidate();
    }
}
