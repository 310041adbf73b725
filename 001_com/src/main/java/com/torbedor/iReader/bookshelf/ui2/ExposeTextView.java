/*
 * TextView that sends a get_Item exposure event for its bound BookEvent when onDone is called. The
 * event is sent only if the view is shown with its top-left corner on screen, and at most once per
 * five seconds per BookEvent, because the timestamps are kept on the event. Until setBookEvent is
 * called, onDone does nothing beyond debug logging.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.bookshelf.listener.SimpleCallback;

import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class ExposeTextView extends TextView implements SimpleCallback {

    private BookEvent bookEvent;

    public ExposeTextView(Context context) {
        super(context);
    }

    public ExposeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDone() {
        if (PluginRely.isDebuggable()) {
            LOG.D("shelf_event", "曝光：尝试触发曝光--》" + getText());
        }
        checkExposure();
    }

    private void checkExposure() {
        // isShown also requires every ancestor to be visible and the view to be attached.
        if (!isShown() || bookEvent == null) {
            return;
        }
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // Only the top-left corner is tested against the screen size, so a view that is partly off
        // screen still counts when that corner is inside.
        if (loc[0] >= 0 && loc[0] <= BehaviorLogger.getScreenWidth() &&
            loc[1] >= 0 && loc[1] <= BehaviorLogger.getScreenHeight()) {
            //可见区域
            bookEvent.setAttachToWindowTime(System.currentTimeMillis());
            //距上次曝光超过5秒才再次上报
            if (bookEvent.getAttachToWindowTime() - bookEvent.getLastExposeTime() > 5000) {
                // For example, with the last exposure at 10,000 ms, a check at 14,000 sends
                // nothing, while one at 16,000 sends the event and moves the mark to 16,000.
                bookEvent.setLastExposeTime(System.currentTimeMillis());
                trackExpose(bookEvent);
            }
        }
    }

    /**
     * 埋点-曝光
     */
    private void trackExpose(BookEvent event) {
        // Failures are swallowed, so an exposure that fails to build or send is lost without
        // retry.
        try {
            JSONObject propertiesJson = new JSONObject();
            propertiesJson.put("item_type", event.getItemType());
            propertiesJson.put("button", event.getResStyle());
            propertiesJson.put("position", event.getShowLocation());
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_event", "曝光：" + propertiesJson);
            }
            MineRely.sensorsTrack("get_Item", propertiesJson);
        } catch (Exception e) {
        }
    }

    public BookEvent getBookEvent() {
        return bookEvent;
    }

    public void setBookEvent(BookEvent bookEvent) {
        this.bookEvent = bookEvent;
    }
}
