/*
 * A book cover image that reports a recommendation exposure when its onDone callback runs.
 * postExposeRunnable does nothing, so reports start only from outside onDone calls, such as the
 * layout's view-tree walk. A report is sent only if the view is shown, its expose event has an
 * item id, its top-left corner lies on screen, and more than 5000 ms have passed since the last
 * report for that event.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.MultiShapeView;

import org.json.JSONObject;

import app.bookshelf.listener.SimpleCallback;

public class RecommendCoverView extends MultiShapeView implements SimpleCallback {
    public RecommendCoverView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void postExposeRunnable() {
    }


    @Override
    public void onDone() {
        if (!isShown() || getExposeEvent() == null || TextUtils.isEmpty(getExposeEvent().getItemId())) {
            return;
        }
        // 只在屏幕范围内时记录曝光
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        // Only the view's top-left corner is tested. A cover that starts left of the screen has a
        // negative x and is skipped, even if most of it is visible.
        if (pos[0] >= 0 && pos[0] <= BehaviorLogger.getScreenWidth()
                && pos[1] >= 0 && pos[1] <= BehaviorLogger.getScreenHeight()) {
            // The attach time is set to now even when the throttle below then blocks the report.
            getExposeEvent().setAttachToWindowTime(System.currentTimeMillis());
        } else {
            return;
        }

        // The throttle compares now with the last report time. If the last report was at 1000 and
        // now is 4000, the gap is 3000 and nothing is sent. At 7000 the gap is 6000, so the report
        // is sent and 7000 becomes the new last time.
        if (getExposeEvent().getAttachToWindowTime() - getExposeEvent().getLastExposeTime() > 5000) {
            getExposeEvent().setLastExposeTime(System.currentTimeMillis());
            onBookExpose(getExposeEvent());
        }
    }

    /**
     * Copies the event fields into a JSON object and sends it under the "get_Item" name. Any
     * exception while building or sending is caught here.
     */
    private void onBookExpose(BookEvent event) {
        try {
            // 构造 SensorsData 行为数据
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", event.getItemType());
            jsonObject.put("item_id", event.getItemId());
            jsonObject.put("content_number", event.getPosNumber());
            jsonObject.put("position", event.getShowLocation());
            // An empty request id is replaced on the event itself with the literal text "null", so
            // later reports of the same event carry that text too.
            if (TextUtils.isEmpty(event.getRequest_id())) {
                event.setRequest_id("null");
            }
            jsonObject.put("request_id", event.getRequest_id());

            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_event", "推荐书籍曝光：" + jsonObject.toString() + "--" + event.getResStyle());
            }
            // 发送 SensorsData 行为数据
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {

        }
    }

    public RecommendCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
