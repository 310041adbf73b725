/*
 * Coordinates the danmu layer of the page views inside one container, which is either a
 * CartoonListView or a CartoonViewPager. attachContainer must run first: it stores the container,
 * starts a background HandlerThread that refreshes list pages' danmu info by adapter position, and
 * schedules redraw and visibility passes. Zoom mode and the danmu flag are shared state that
 * applyZoomState pushes to each page's ZoomImageView. The static helpers post and remove fixed
 * message codes on the application's current handler, and releaseData recycles page danmu data and
 * stops the loader thread.
 */
package app.danmu;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ui.CartoonPagerAdaper;
import com.torbedor.iReader.cartoon.ui.ChapterPageAdapter;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.List;

public class CartoonPageManager {

    /**
     * Mode values read by applyZoomState: mode 0 and ZOOM_OUT count as not zoomed, ZOOM_IN and
     * ZOOM_FIT as zoomed.
     */
    public static final int ZOOM_OUT = -1;
    public final static int ZOOM_IN = 1;
    public final static int ZOOM_FIT = 2;

    public static final long AUTO_HIDE_DELAY = 5000L;

    /**
     * Only message code the loader handler acts on; its obj carries an Integer adapter position.
     */
    private static final int MSG_LOAD_PAGE = 0x110;

    public void bindView(Activity activity, View view, int index) {

    }

    /**
     * Also clears the danmu info of the page last given to setCurrentItem, when there is one.
     */
    public void dismissLoading() {
        APP.cancelProgressDialog();
        if (currentItem != null) {
            currentItem.clearDanmuInfo();
        }
    }

    /**
     * Does nothing when enabled is false. For a list, queues one load per attached child, counted
     * from the first visible position: a first visible position of 4 with 3 children queues 4, 5
     * and 6. For a pager, only the adapter's current position is updated.
     */
    public void refreshVisibleDanmu(boolean enabled) {
        if (!enabled) {
            return;
        }
        if (container instanceof CartoonListView) {
            int firstVisiblePosition = ((CartoonListView) container).getFirstVisiblePosition();
            int childCount = container.getChildCount();
            for (int i = firstVisiblePosition; i < firstVisiblePosition + childCount; i++) {
                Message message = Message.obtain();
                message.what = MSG_LOAD_PAGE;
                message.obj = i;
                if (loaderHandler != null) {
                    loaderHandler.sendMessage(message);
                }
            }
        } else if (container instanceof CartoonViewPager) {
            CartoonPagerAdaper adapter = (CartoonPagerAdaper) ((CartoonViewPager) container).getAdapter();
            if (adapter != null) {
                adapter.updateDanmu(currentItem, adapter.getCurrentPosition());
            }
        }
    }

    /**
     * Clears all four pending codes, then posts one at the system long-press timeout and the other
     * 200 ms later, so repeated calls never leave an earlier pair queued.
     */
    public static void scheduleLongPressTasks() {
        cancelAllTasks();
        APP.getCurrHandler().sendEmptyMessageDelayed(920027, ViewConfiguration.getLongPressTimeout());
        APP.getCurrHandler().sendEmptyMessageDelayed(920029, ViewConfiguration.getLongPressTimeout() + 200);
    }

    public static void cancelLongPressTasks() {
        APP.getCurrHandler().removeMessages(920027);
        APP.getCurrHandler().removeMessages(920029);
    }

    public static void cancelAllTasks() {
        cancelLongPressTasks();
        cancelPendingTasks();
    }

    public static void cancelPendingTasks() {
        APP.getCurrHandler().removeMessages(920028);
        APP.getCurrHandler().removeMessages(920030);
    }

    public static void postImmediateTasks() {
        cancelAllTasks();
        APP.getCurrHandler().sendEmptyMessage(920028);
        APP.getCurrHandler().sendEmptyMessage(920030);
    }

    public void hideNow() {
        setHideDelay(0L);
    }

    /**
     * With showMenu, the delay is what remains of AUTO_HIDE_DELAY since lastChangeTime: a change
     * 2000 ms ago gives 3000 ms, and one 7000 ms ago gives -2000, clamped to 0.
     */
    public void hideAfterDelay(boolean showMenu) {
        if (showMenu) {
            long time = lastChangeTime + AUTO_HIDE_DELAY - System.currentTimeMillis();
            setHideDelay(time < 0 ? 0L : time);
        } else {
            setHideDelay(0L);
        }
    }

    private ViewGroup container;
    private int lastIndex;

    private CartoonPaintHead.Page currentItem;
    /**
     * applyZoomState compares against both to skip repeated calls, and updateVisiblePages queues
     * loads only while mode is 0.
     */
    private int mode;
    private boolean enabled;
    private long lastChangeTime;


    public CartoonPaintHead.Page getCurrentItem() {
        return currentItem;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Waits 300 ms so the container can lay out its children, then refreshes each CartoonPageView
     * child and recomputes which children are on screen.
     */
    public void postPageUpdate() {
        if (null != container) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < container.getChildCount(); i++) {
                        if (container.getChildAt(i) instanceof CartoonPageView) {
                            ((CartoonPageView) container.getChildAt(i)).refresh();
                        }
                    }
                    updateVisiblePages(container.getChildCount());
                }
            }, 300L);
        }
    }

    public void updateItemTitle(String head) {
        if (currentItem != null) {
            currentItem.setDanmuText(head);
        }
    }

    /**
     * Either adapter may be null, and a null data list counts as empty. Clearing the loader
     * handler turns later load requests into no-ops, and clearing the thread lets the next
     * attachContainer start a fresh one.
     */
    public void releaseData(ChapterPageAdapter adapter, CartoonPagerAdaper adapterView) {
        if (adapter != null) {
            List<CartoonPaintHead.Page> data = adapter.getData();
            int size = data == null ? 0 : data.size();
            for (int i = 0; i < size; i++) {
                CartoonPaintHead.Page item = data.get(i);
                if (item != null) {
                    item.recycleDanmuInfo();
                }
            }
        }
        if (adapterView != null) {
            List<CartoonPaintHead.Page> data = adapterView.getData();
            int size = data == null ? 0 : data.size();
            for (int i = 0; i < size; i++) {
                CartoonPaintHead.Page item = data.get(i);
                if (item != null) {
                    item.recycleDanmuInfo();
                }
            }
        }
        if (loaderHandler != null) {
            loaderHandler.removeCallbacks(null);
            loaderHandler = null;
        }
        if (loaderThread != null) {
            loaderThread.quit();
            loaderThread = null;
        }
    }

    private int zoomLevel = 0;

    /**
     * Returns early with no container or an unchanged level, so the stored level only changes
     * while attached. The level goes to the image view of each CartoonPageView child.
     */
    public void setZoomLevel(int level) {
        if (container == null || zoomLevel == level) {
            return;
        }
        zoomLevel = level;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CartoonPageView) {
                ZoomImageView imageView = (ZoomImageView) container.getChildAt(i).findViewById(R.id.cartoon_viewpager_item_iv);
                if (imageView != null) {
                    imageView.setPageIndex(zoomLevel);
                }
            }
        }
    }

    private HandlerThread loaderThread;
    private Handler loaderHandler;

    /**
     * Only the first call, or the first after releaseData, creates the loader thread; later calls
     * just swap the container that the handler reads.
     */
    public void attachContainer(ViewGroup container) {
        this.container = container;
        if (null == loaderThread) {
            loaderThread = new HandlerThread("handler-thread");
            loaderThread.start();
            loaderHandler = new Handler(loaderThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Runs on the loader thread, looks up the list adapter item at the queued
                    // position, and refreshes its danmu info with the danmu-open setting from the
                    // read config.
                    if (msg.what == MSG_LOAD_PAGE) {
                        if (CartoonPageManager.this.container instanceof CartoonListView && ((CartoonListView) CartoonPageManager.this.container).getAdapter() != null) {
                            final int position = (Integer) msg.obj;
                            CartoonPaintHead.Page item = (CartoonPaintHead.Page) ((CartoonListView) CartoonPageManager.this.container).getAdapter().getItem(position);
                            if (item != null) {
                                item.refreshDanmuInfo(ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened());
                            }
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
        postPageUpdate();
        applyZoomState(mode, true);
        if (this.container != null) {
            this.container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateVisiblePages(CartoonPageManager.this.container.getChildCount());
                }
            }, 700L);
        }
    }

    public void setCurrentItem(CartoonPaintHead.Page item) {
        currentItem = item;
    }

    public void refresh(boolean showDanmu) {
        applyZoomState(mode, showDanmu);
    }

    /**
     * State is stored before the container check, so values set while detached take effect at the
     * next attach. Pending long-press messages are cancelled before the views change.
     */
    public void applyZoomState(int mode, boolean danmuVisible) {
        if (this.mode == mode && enabled == danmuVisible) {
            return;
        }
        this.mode = mode;
        this.enabled = danmuVisible;
        if (container == null) {
            return;
        }
        cancelLongPressTasks();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CartoonPageView) {
                ZoomImageView imageView = (ZoomImageView) container.getChildAt(i).findViewById(R.id.cartoon_viewpager_item_iv);
                if (imageView != null) {
                    // The first flag is true only for zoomed modes such as ZOOM_IN or ZOOM_FIT;
                    // the second is true when danmu is disabled.
                    imageView.setDanmuMode(this.mode != 0 && this.mode != ZOOM_OUT, !enabled);
                }
            }
        }
    }

    public void setMode(int mode) {
        applyZoomState(mode, enabled);
    }

    /**
     * size children are checked from index 0, and each of them must be a CartoonPageView, because
     * it is cast without a type check.
     */
    public void updateVisiblePages(int size) {
        if (container == null || size <= 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            CartoonPageView child = (CartoonPageView) container.getChildAt(i);
            if (child != null) {
                // the page overlaps the visible area of the container
                if ((child.getTop() + child.getContentHeight() > container.getTop() && (child.getTop() + child.getContentHeight()) <= container.getBottom()) || (child.getTop() < container.getBottom() && child.getTop() >= container.getTop()) || (child.getTop() <= container.getTop() && child.getTop() + child.getContentHeight() >= container.getBottom())) {
                    child.setVisibleInScreen(true);
                    // Only a list in mode 0 queues a load, at the first visible position plus the
                    // child index.
                    if (container instanceof CartoonListView && ((CartoonListView) container).getAdapter() != null && mode == 0) {
                        final int position = ((CartoonListView) container).getFirstVisiblePosition();
                        Message message = Message.obtain();
                        message.what = MSG_LOAD_PAGE;
                        message.obj = position + i;
                        if (loaderHandler != null) {
                            loaderHandler.sendMessage(message);
                        }
                    }
                } else {
                    child.setVisibleInScreen(false);
                }
            }
        }
    }

    /** Shows (VISIBLE) or hides (anything else) the danmu layer of the attached pages. */
    public void setDanmuVisibility(int visibility) {
        refresh(visibility == View.VISIBLE);
    }

    /** Redraws the attached pages after a pause of the danmu layer (long press released, dialog closed). */
    public void resume() {
        postPageUpdate();
    }

    public void setHideDelay(long milliseconds) {

    }
}
