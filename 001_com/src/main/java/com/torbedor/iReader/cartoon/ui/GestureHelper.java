/*
 * Turns raw touch events on a cartoon page into tap-zone messages and double-tap callbacks.
 * setViewSize must run first, as it sets the centre rectangle that dispatchTapZone uses to choose
 * menu, previous or next page. A single tap posts that choice after a short delay, and the next
 * ACTION_DOWN removes any still pending. Downs that come within doubleTapInterval after a press
 * that moved no more than touchSlop are counted as taps, and an even count on ACTION_UP near the
 * pair's first point calls the listener.
 */
package com.torbedor.iReader.cartoon.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.view.DoubleTapListener;

public class GestureHelper {
    private int touchSlop;
    private long longPressTimeout;
    private int movedDistance;
    private boolean pressed;
    private long lastDownTime;
    private int downX;
    private int downY;
    private Rect centerRect;
    private int viewWidth;
    private int viewHeight;

    private long lastTapTime;
    private long doubleTapInterval;
    private int doubleTapSlop;
    private int tapCount;
    private int lastTapX;
    private int lastTapY;
    /**
     * A down within this delay removes the pending zone message, so a double tap does not also
     * turn the page.
     */
    private static final long TAP_CONFIRM_DELAY = 150;

    private DoubleTapListener tapListener;

    public GestureHelper(int touchSlop, long doubleTapInterval, int doubleTapSlop) {
        this.touchSlop = touchSlop;
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        centerRect = new Rect();

        this.doubleTapInterval = doubleTapInterval;
        this.doubleTapSlop = doubleTapSlop;
    }

    private void dispatchTapZone(int x, int y) {
        // k = 910023 呼出菜单
        // k = 910022 上一页
        // k = 910024 下一页
        int k = 910024;
        // Portrait at 900x1600 gives a centre of x 300 to 600 and y 400 to 1200; a tap at (100,
        // 1500) gives previous page, and one at (450, 1300), below the centre, keeps next page.
        if (viewWidth < viewHeight) {
            if (centerRect.contains(x, y)) { // 中间
                k = 910023;
            } else if (x < centerRect.left || (x < centerRect.right && y < centerRect.top)) { // 左
                k = 910022;
            }
        } else {
            if (centerRect.contains(x, y)) {
                k = 910023; // 中间
            } else if (y < centerRect.top)
                k = 910022; // 上 横屏
        }
        APP.sendMessageDelay(910021, k, TAP_CONFIRM_DELAY);
    }

    public void cancelTouch() {
        pressed = false;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // The narrow axis is split in thirds and the long axis in quarters; in landscape the
        // centre's bottom is the full height.
        if (width < height) {
            centerRect.left = width / 3;
            centerRect.right = width - width / 3;
            centerRect.top = height / 4;
            centerRect.bottom = height - height / 4;
        } else {
            centerRect.left = width / 4;
            centerRect.right = width - width / 4;
            centerRect.top = height / 3;
            centerRect.bottom = height;
        }
    }

    /**
     * 处理手势事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        boolean result = false;
        switch (eventAction & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                cancelTapMessage();
                downX = (int) event.getX();
                downY = (int) event.getY();
                pressed = true;

                // tap confirm
                long now = SystemClock.uptimeMillis();
                // movedDistance still holds the previous press's movement here, since it is reset
                // only below.
                if (now - lastDownTime <= doubleTapInterval && movedDistance <= touchSlop) {
                    // An even count before the increment makes this the first tap of a new pair,
                    // so a triple tap restarts the reference time and point.
                    if (tapCount % 2 == 0) {
                        lastTapTime = now;
                        lastTapX = downX;
                        lastTapY = downY;
                    }
                    tapCount++;
                    // True only when this down continues a tap sequence.
                    result = true;
                } else {
                    lastTapTime = now;
                    tapCount = 1;
                    lastTapX = downX;
                    lastTapY = downY;
                }
                lastDownTime = now;
                movedDistance = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // Keeps the largest distance from the down point seen so far, e.g. three moves
                // 10 px from down give 10.
                movedDistance = Math.max(movedDistance, (int) Math.hypot(event.getX() - downX, event.getY() - downY));
                break;

            // A second finger or a cancel stops this press from dispatching a tap zone.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (movedDistance > touchSlop) { // 移动过不算click
                        pressed = false;
                    }
                    // Only a count of 1 dispatches, so later taps of a sequence never post a zone
                    // message.
                    if (pressed && SystemClock.uptimeMillis() - lastDownTime < longPressTimeout) {// 长按过此处也为false，不算点击
                        if (tapCount == 1)
                            dispatchTapZone(x, y);
                    }
                }
                // Fires when this up is within doubleTapInterval of the pair's first down, the
                // count is even, and both axes are within doubleTapSlop; with slop 50 and first
                // down at (200, 300), an up at (230, 320) fires and one at (260, 300) does not.
                if (SystemClock.uptimeMillis() - lastTapTime < doubleTapInterval) {
                    if (tapCount%2 == 0) {
                        int tapX = (int) event.getX();
                        int tapY = (int) event.getY();
                        if (Math.abs(lastTapX - tapX) < doubleTapSlop
                                && Math.abs(lastTapY - tapY) < doubleTapSlop) {
                            if (tapListener != null) {// 处理双击事件
                                tapListener.onDoubleTap(tapX, tapY);
                            }
                        }
                    }
                }
                break;
        }

        return result;
    }

    public void cancelTapMessage() {
        APP.removeMessage(910021);
    }

    public void setOnDoubleTapListener(DoubleTapListener listener) {
        tapListener = listener;
    }
}
