/*
 * Scrolls a queue of danmu from right to left across a rectangle of a ZoomImageView, driven by a
 * DanmuTicker whose elapsed play time arrives in onTick. items holds every renderer in play order,
 * drawingItems those currently crossing and painted by draw, and activeItems those that have
 * already left past the left edge. Each renderer's time is the tick at which the next one may
 * start, so item i starts moving at the time stored on item i-1. Ticker starts, pauses and resets
 * are posted to the main thread through four reusable runnables.
 */
package app.danmu;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.cartoon.danmu.model.DanmuRenderer;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ui.media.ImageLoadHelper;

class DanmuController implements DanmuTicker.TickListener {

    /**
     * Pixels moved per millisecond of ticker time. It stays 0 when the constructor gets a speed of
     * 0 or less, and onTick then stops the ticker.
     */
    private float speed;
    private int dipPixels;

    private DanmuTicker ticker;
    private View view;

    private int left;
    private int top;
    private int right;
    private int bottom;

    private Runnable drawRunnable;
    private Runnable stopRunnable;
    private Runnable startRunnable;
    private Runnable resetRunnable;

    private List<DanmuRenderer> items = Collections.synchronizedList(new ArrayList<DanmuRenderer>());
    private List<DanmuRenderer> activeItems = Collections.synchronizedList(new ArrayList<DanmuRenderer>());
    private List<DanmuRenderer> drawingItems = Collections.synchronizedList(new ArrayList<DanmuRenderer>());
    private List<Danmu> addedDanmus = Collections.synchronizedList(new ArrayList<Danmu>());

    DanmuController(View view, long speed, long delay) {
        this.view = view;
        this.dipPixels = Util.dipToPixel2(APP.getAppContext(), 1);
        if (speed > 0) {
            // For example, a speed of 3600 with 3 pixels per dip gives 360 / 3600 * 3 = 0.3 pixels
            // per millisecond.
            this.speed = 360.0f / speed * this.dipPixels;
        }
        this.ticker = new DanmuTicker(delay);
        this.ticker.setListener(this);
        initRunnables();
    }

    /**
     * Start times are recomputed front to back, because each depends on the one before; the first
     * item counts from 0.
     */
    private void refreshPositions(boolean startTickerIfNeeded) {
        for (int i = 0, size = items.size(); i < size; i++) {
            DanmuRenderer item = items.get(i);
            if (item != null) {
                long time = i == 0 ? 0 : items.get(i - 1).getTime();
                updateItemPosition(time, item, startTickerIfNeeded);
            }
        }
    }

    private void insertDanmu(int index, Danmu danmu) {
        // Danmu already added, compared by equals, are ignored. The renderer is measured before
        // the times are refreshed because the duration uses its width.
        if (danmu == null || addedDanmus.contains(danmu)) {
            return;
        }
        addedDanmus.add(danmu);
        DanmuRenderer item = new DanmuRenderer(danmu);
        item.measure();
        if (index <= items.size()) {
            items.add(index, item);
        } else {
            items.add(item);
        }
        refreshPositions(false);
    }

    /**
     * Each runnable is kept as one instance, so clearDanmus can remove pending posts of it.
     */
    private void initRunnables() {
        if (drawRunnable == null) {
            drawRunnable = new Runnable() {
                @Override
                public void run() {
                    // Pauses when there is nothing to draw or the view hides danmu, and otherwise
                    // starts or resumes. A non-null view must be a ZoomImageView.
                    if (items == null || items.size() == 0 || view == null || !((ZoomImageView) view).isShowDanmu()) {
                        ticker.pause();
                    } else {
                        ticker.start(DanmuController.this);
                    }
                }
            };
        }
        if (stopRunnable == null) {
            stopRunnable = new Runnable() {
                @Override
                public void run() {
                    ticker.pause();
                }
            };
        }
        if (startRunnable == null) {
            startRunnable = new Runnable() {
                @Override
                public void run() {
                    // Starts again from play time 0 without the start delay, so all start times
                    // replay from the beginning.
                    ticker.stop();
                    ticker.restart(DanmuController.this);
                }
            };
        }
        if (resetRunnable == null) {
            resetRunnable = new Runnable() {
                @Override
                public void run() {
                    ticker.stop();
                    invalidateView();
                }
            };
        }
    }

    private void invalidateView() {
        if (view instanceof ZoomImageView) {
            ((ZoomImageView) view).invalidateContent();
        }
    }

    private void updateItemPosition(long prevTime, DanmuRenderer renderer, boolean forceUpdate) {
        // A time is set once: only an unset 0, a time equal to prevTime, or a forced call gives a
        // new value. On a 1080 pixel view at speed 0.3, a narrow item after one with time 3600
        // gets 3600 + 3600 = 7200.
        if (renderer == null || renderer.getTime() != 0 && renderer.getTime() != prevTime && !forceUpdate) {
            return;
        }
        // time the previous danmu needs to cross the view, plus the extra length of a wide danmu and its gap
        float duration;
        if (renderer.getWidth() >= getWidth()) {
            duration = getWidth() * 1.0f / speed + (renderer.getWidth() + ImageLoadHelper.BUTTON_HEIGHT - getWidth()) * 1.0f / speed;
        } else {
            duration = getWidth() * 1.0f / speed;
        }
        renderer.setTime(prevTime + (long) duration);
    }

    public void postStart() {
        IreaderApplication.getInstance().runOnMainThread(startRunnable);
    }

    public void postCheck() {
        IreaderApplication.getInstance().runOnMainThread(drawRunnable);
    }

    public void applyToAll(int visibility) {
        // An item can be in items and in one of the other lists at once, so it may receive the
        // same value twice.
        for (int i = 0, size = items == null ? 0 : items.size(); i < size; i++) {
            DanmuRenderer item = items.get(i);
            item.setVisibility(visibility);
        }
        for (int i = 0, size = activeItems == null ? 0 : activeItems.size(); i < size; i++) {
            DanmuRenderer item = activeItems.get(i);
            item.setVisibility(visibility);
        }
        for (int i = 0, size = drawingItems == null ? 0 : drawingItems.size(); i < size; i++) {
            DanmuRenderer item = drawingItems.get(i);
            item.setVisibility(visibility);
        }
    }

    @Override
    public void onTick(long time) {
        if (speed <= 0 || getWidth() <= 0 || items.size() == 0) {
            LOG.I("onUpdate", " return (getWidth() <= 0)" + (getWidth() <= 0) + " size: " + items.size());
            postStop();
            return;
        }

        // Items leave in order, so the number that have left is the index of the first one still
        // due. At most two items from there move per tick: indices 1 and 2 of five once one has
        // left.
        int startIndex = activeItems == null ? 0 : activeItems.size();
        int endIndex = Math.min(startIndex + 2, items.size());

        for (int i = startIndex; i < endIndex; i++) {
            DanmuRenderer item = items.get(i);
            if (!drawingItems.contains(item)) {
                drawingItems.add(item);
            }
            if (item == null) {
                continue;
            }
            updateItemPosition(i == 0 ? 0 : items.get(i - 1).getTime(), item, false);
            long todoTime = time;
            if (i != 0) {
                todoTime = Math.max(todoTime - items.get(i - 1).getTime(), 0);
            }
            // x is the width minus the distance covered since the item's start: 1000 ms after its
            // start at speed 0.3 on a 1080 pixel view, it sits at 780.
            float difference = speed * todoTime;
            item.setPosition((int) (getWidth() - difference), 0);
            if (item.getRight() <= 0 && !activeItems.contains(item)) {
                activeItems.add(item);
                drawingItems.remove(item);
                // Once the last item has left, the departed list is emptied and the ticker
                // restarts, so the whole queue scrolls again.
                if (i == items.size() - 1) {
                    activeItems.clear();
                    ticker.restart(this);
                }
            }
        }
        invalidateView();
    }

    void addDanmu(Danmu danmu) {
        if (danmu == null) {
            return;
        }
        insertDanmu(items.size(), danmu);
    }

    public void setView(View view) {
        this.view = view;
    }

    public void draw(Canvas canvas) {
        int size = drawingItems == null ? 0 : drawingItems.size();
        if (size > 0) {
            canvas.save();
            // Item positions are relative to the bounds, so the canvas is shifted to their
            // top-left corner and restored afterwards.
            canvas.translate(getLeft(), getTop());
            for (int i = 0; i < size; i++) {
                DanmuRenderer item = drawingItems.get(i);
                item.draw(canvas);
            }
            canvas.restore();
        }
    }

    @Override
    public void onScaleChanged(float scale) {

    }

    @Override
    public void onOffsetChanged(float offset) {

    }

    public int getBottom() {
        return bottom;
    }

    List<DanmuRenderer> getItems() {
        return items;
    }

    public int getHeight() {
        return bottom - top;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return right - left;
    }

    void appendDanmu(Danmu danmu) {
        if (danmu == null) {
            return;
        }
        if (!addedDanmus.contains(danmu)) {
            addedDanmus.add(danmu);
            DanmuRenderer item = new DanmuRenderer(danmu);
            item.measure();
            // Placed right after the items that are crossing or gone, so it enters next. Its time
            // stays 0, and onTick fills it in when the item is reached.
            int index = activeItems.size() + drawingItems.size();
            items.add(index, item);
        }
        postCheck();
    }

    public boolean isRunning() {
        return !(ticker == null || !ticker.isRunning());
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // The width test uses the old bounds, so it must run before they are assigned. A new width
        // forces every start time to be recomputed, and a running or paused ticker restarts with
        // empty crossing and departed lists.
        boolean sizeChanged = getWidth() != right - left;

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        if (sizeChanged) {
            refreshPositions(sizeChanged);
            if (ticker != null && (ticker.isRunning() || ticker.isPaused())) {
                activeItems.clear();
                drawingItems.clear();
                postStart();
            } else {
                postCheck();
            }
        } else {
            postCheck();
        }
    }

    public void postStop() {
        IreaderApplication.getInstance().runOnMainThread(stopRunnable);
    }

    void clearDanmus() {
        // The lists are reset and the view redrawn only when there were items; pending runnables
        // are removed in both cases.
        if (items.size() != 0) {
            items.clear();
            drawingItems.clear();
            activeItems.clear();
            addedDanmus.clear();
            IreaderApplication.getInstance().runOnMainThread(resetRunnable);
        }
        Handler handler = IreaderApplication.getInstance().getMainHandler();
        if (handler != null) {
            handler.removeCallbacks(drawRunnable);
            handler.removeCallbacks(stopRunnable);
            handler.removeCallbacks(startRunnable);
            handler.removeCallbacks(resetRunnable);
        }
    }
}
