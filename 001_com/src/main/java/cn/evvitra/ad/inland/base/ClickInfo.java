package cn.evvitra.ad.inland.base;

import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;

/**
 * The touch of a click on an ad view, recorded by the view's touch listener: where it went down
 * and up (in the view and on the screen, in px), how far it moved and when.
 */
public class ClickInfo implements View.OnTouchListener {
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    public float pointDownX;
    public float pointDownY;
    public float pointUpX;
    public float pointUpY;
    public float distanceX;
    public float distanceY;
    public long timeDown;
    public long timeUp;

    /** Records the touches of the view; its click listener is left as it is. */
    public ClickInfo(View view) {
        if (view != null) {
            // Replaces any touch listener already on the view. A null view records nothing.
            view.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pointer events of further fingers fall to default, so only the first finger's down and
        // the final up are recorded.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getX/getY are relative to the view, the raw values to the screen.
                downX = event.getX();
                downY = event.getY();
                pointDownX = event.getRawX();
                pointDownY = event.getRawY();
                timeDown = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                pointUpX = event.getRawX();
                pointUpY = event.getRawY();
                timeUp = System.currentTimeMillis();
                // Measured from the last DOWN to this UP. For example, down at (10,40) and up at
                // (25,30) gives (15,-10).
                distanceX = upX - downX;
                distanceY = upY - downY;
                break;
            // A cancelled gesture records no up, so the previous touch's up values remain.
            default:
                break;
        }
        // Returning false lets the event go on to the view's click handling; true would swallow
        // the click.
        return false;
    }

    /** The recorded touch as JSON. */
    public String getContent() {
        // Before any touch every value is 0. The distances are not included in the JSON.
        JSONObject json = new JSONObject();
        try {
            json.put("down_x", downX).put("down_y", downY).put("up_x", upX).put("up_y", upY)
                    .put("raw_down_x", pointDownX).put("raw_down_y", pointDownY)
                    .put("raw_up_x", pointUpX).put("raw_up_y", pointUpY)
                    .put("ts_down", timeDown).put("ts_up", timeUp);
        } catch (Exception ignored) {
            // the values are plain numbers
        }
        return json.toString();
    }
}
