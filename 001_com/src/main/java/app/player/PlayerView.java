/*
 * A view group that wraps one VideoPlayerView child, sizes it to its own bounds and passes
 * playback, config and query calls straight through to it. Until the child reports started, it
 * paints a still image over the child, decoded lazily from the root path plus the base path given
 * to setBasePath. The child gets a FrameRecycler callback, and when that fires the cached bitmap
 * is recycled and a redraw is posted. release drops the child.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

import app.layout.Layout2;
import app.widget.MediaWidget;

public class PlayerView extends ViewGroup implements MediaWidget {
    private VideoPlayerView player;
    private String framePath;
    private Bitmap frame;
    private Layout2 config;

    public PlayerView(Layout2 config) {
        super(config.context);
        this.config = config;
        // The FrameRecycler is handed to the child so the child can signal when the still frame
        // should be dropped.
        player = new VideoPlayerView(config, new FrameRecycler());
        addView(player);
    }

    @Override
    public void onMessage(String msg) {
    }

    @Override
    public void onProgress(String msg) {
    }

    public boolean parseConfig(XmlPullParser parser, String path) {
        return player.parseConfig(parser);
    }

    /**
     * The null check means a second release call does nothing.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void reset() {
        player.reset();
    }

    @Override
    public void setSource(String source) {
        player.setSource(source);
    }

    public void setSourceInfo(String videoTitle, int index, String preloadSource, String preloadSourceSuff, String referer) {
        player.setSourceInfo(videoTitle, index, preloadSource, preloadSourceSuff, referer);
    }

    public void setPlaybackFlags(boolean autostart, boolean loop) {
        player.setPlaybackFlags(autostart, loop);
    }

    @Override
    public String getName() {
        return player.getName();
    }

    public void setBasePath(String basePath) {
        // Only records the path; the file is decoded on a later draw while the child has not
        // started.
        this.framePath = config.rootPath + basePath;
    }

    public void stop() {
        player.stop();
    }

    public MediaPlayer getMediaPlayer() {
        return player.getMediaPlayer();
    }

    public float getScale() {
        return player.getScale();
    }

    public int getPosition() {
        return player.getPosition();
    }

    public float getVolume() {
        return player.getVolume();
    }

    public float getSpeed() {
        return player.getSpeed();
    }

    public float getProgress() {
        return player.getProgress();
    }

    public float getBuffered() {
        return player.getBuffered();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child always fills the whole view from its top-left corner, whatever offsets are
        // passed in.
        player.layout(0, 0,  getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child is measured with the same specs, and its measured size becomes this view's
        // size.
        player.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(player.getMeasuredWidth(), player.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the still frame is painted on top of the player's area.
        super.dispatchDraw(canvas);
        // Until the player has started, draw the still frame over the whole view
        if (!this.player.started && (this.framePath != null)) {
            // Decoded once and cached; if decoding fails, frame stays null and decoding is tried
            // again on each draw.
            if (frame == null) frame = BitmapFactory.decodeFile(this.framePath);
            if (frame != null) canvas.drawBitmap(frame, null, new Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()), null);
        }
    }

    public void setVolume(float value) {
        player.setVolume(value);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    class FrameRecycler implements VideoPlayerView.FrameCallback {
        @Override
        public void recycleFrame() {
            // Skips an absent or already recycled bitmap, so recycle is called at most once per
            // decoded frame.
            if (PlayerView.this.frame != null && !PlayerView.this.frame.isRecycled()) {
                PlayerView.this.frame.recycle();
                PlayerView.this.frame = null;
            }
            // getHandler returns null while the view is detached, and then no redraw is posted.
            Handler handler = PlayerView.this.getHandler();
            if (handler != null) {
                // Posting the invalidate runs it on the view's handler thread, whichever thread
                // calls recycleFrame.
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlayerView.this.invalidate();
                        }
                    }, 0);
            }
        }

    }
}
