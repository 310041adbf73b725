/*
 * Floating image used while dragging a shelf item: it paints its own drawable translated to a
 * touch offset and scaled, follows pointer events, and can animate position and scale between two
 * points. Touch input arrives through onDragTouch from a caller, or directly through onTouchEvent
 * once touchBlocked is cleared. Both paths update the offset and route each event to exactly one
 * of three listeners, chosen by useMoveListener and useDragEvent. startDragAnimation drives
 * DragAnimation, which writes the same offset and scale fields and reports start and end, with the
 * item indices, to stateListener.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import app.lifecycle.AnimationEndCallback;
import app.lifecycle.DismissCallback;
import app.lifecycle.DragHideListener;
import app.lifecycle.DragMotionListener;
import app.lifecycle.DragStateListener;
import app.lifecycle.DragTouchListener;
import app.lifecycle.ShelfDragTouchListener;

public class BookDragView extends ImageView {

    /**
     * Values for dragMode. While it equals STATE_DRAG, both touch entry points consume events
     * without moving the image or notifying anyone.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAG = 1;

    /**
     * Set by the overridden setImageDrawable instead of ImageView's own image, and painted by hand
     * in onDraw.
     */
    private Drawable drawable;
    /**
     * Translation used in onDraw. It is written by touch handling, truncated to whole pixels, and
     * by DragAnimation.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Current scale used in onDraw. The start and end fields below are the interpolation endpoints
     * stored by DragAnimation.setDragParams.
     */
    private float scale = 1;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float startScale = 1;
    private float endScale = 1;

    private DragAnimation dragAnimation = new DragAnimation();
    private AnimationEndCallback drawListener;
    private DragStateListener stateListener;
    private ShelfDragTouchListener touchListener;
    private DismissCallback dropListener;
    private DragHideListener hideListener;
    private DragTouchListener moveListener;
    private DragMotionListener dragEventListener;

    /**
     * Starts true, so onTouchEvent ignores events until onDragTouch receives an action other than
     * DOWN or MOVE.
     */
    private boolean touchBlocked = true;

    public int dragMode = 0;
    public boolean dragging = false;
    public boolean fromLeft;
    public boolean fromRight;
    public boolean useDragEvent;

    /**
     * Y position and time of the previous event seen by onDragTouch, handed to dragEventListener
     * with the next drag start.
     */
    private float downY = 0;
    private long downTime = 0;

    public boolean useMoveListener;

    public BookDragView(Context context) {
        super(context);
        init(context);
    }

    public BookDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Returns drag, animation and touch state to constructor values so the view can be reused for
     * another drag; listeners and the drawable are kept.
     */
    public void reset() {
        downY = 0;
        downTime = 0;
        dragMode = STATE_IDLE;
        dragging = false;
        fromLeft = false;
        fromRight = false;
        useDragEvent = false;
        useMoveListener = false;
        touchBlocked = true;

        offsetX = 0;
        offsetY = 0;

        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;

        scale = 1;
        startScale = 1;
        endScale = 1;
    }

    public void setDrawListener(AnimationEndCallback listener) {
        drawListener = listener;
    }

    public void setStateListener(DragStateListener listener) {
        this.stateListener = listener;
    }

    public void setMoveListener(DragTouchListener listener) {
        this.moveListener = listener;
    }

    public void setTouchListener(ShelfDragTouchListener listener) {
        this.touchListener = listener;
    }

    public void setDragEventListener(DragMotionListener listener) {
        this.dragEventListener = listener;
    }

    public void setDropListener(DismissCallback listener) {
        this.dropListener = listener;
    }

    public void setDragMode(int mode) {
        this.dragMode = mode;
    }

    public void setHideListener(DragHideListener listener) {
        hideListener = listener;
    }

    /**
     * Stores the endpoints in the shared fields and then starts the animation. Each frame
     * interpolates between them, and stateListener receives startIndex and endIndex at start and
     * at end.
     */
    public void startDragAnimation(float fromX, float toX, float fromY, float toY, float fromScale, float toScale, long duration, int startIndex, int endIndex) {
        dragAnimation.setDragParams(fromX, toX, fromY, toY, fromScale, toScale, startIndex, endIndex);
        dragAnimation.setDuration(duration);
        startAnimation(dragAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Notifies the hide listener every time the view leaves the window.
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Translating before scaling makes the scale pivot on the offset point rather than on the
        // view origin.
        canvas.translate(offsetX, offsetY);
        float s = scale;
        // The scale call is skipped only at exactly 1.
        if (s != 1) {
            canvas.scale(s, s);
        }
        // Precondition: a drawable must have been passed to setImageDrawable before the first
        // draw. It paints within its own bounds, since super.onDraw is not called.
        drawable.draw(canvas);
        canvas.restore();
        if (drawListener != null) {
            // Called after every frame with the constant 1.
            drawListener.onDrawn(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when ignored, so touches never fall through to views beneath
        // this one.
        if (touchBlocked) {
            return true;
        }
        if (dragMode == STATE_DRAG) {
            return true;
        }
        // When unblocked and not dragging, each event moves the image and is forwarded to the
        // chosen listener with code 2.
        dispatchDragMove(event);
        return true;
    }

    public void drop() {
        if (dropListener != null) {
            dropListener.onDismiss();
        }
    }


    @Override
    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public boolean onDragTouch(MotionEvent event) {
        if (dragMode == STATE_DRAG) {
            return true;
        }
        // The action is compared unmasked, so multi-touch actions that carry pointer-index bits
        // fall into the default branch.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Every MOVE counts as a drag start: it blocks direct touch handling and
                // dispatches code 1 along with the previous event's Y and time.
                touchBlocked = true;
                dispatchDragStart(event);
                break;
            default:
                // UP, CANCEL and any other action unblock onTouchEvent and are forwarded as a move
                // with code 2.
                touchBlocked = false;
                dispatchDragMove(event);
                break;
        }
        // Recorded after dispatch, so the next dispatch sees this event's values. For example, a
        // DOWN at y=300 followed by the first MOVE passes downY 300.
        downY = event.getY();
        downTime = event.getEventTime();
        return true;
    }

    private void dispatchDragStart(MotionEvent event) {
        // Routing: useMoveListener with useDragEvent goes to dragEventListener, useMoveListener
        // alone goes to moveListener, and otherwise touchListener is used.
        if (useMoveListener) {
            if (useDragEvent) {
                if (dragEventListener != null) {
                    dragEventListener.onDragEvent(1, event, downY, downTime);
                }
            } else {
                if (moveListener != null) {
                    moveListener.onTouchAction(1, event);
                }
            }
        } else {
            if (touchListener != null) {
                touchListener.onTouchAction(1, event);
            }
        }
        // Here the position is updated after the listener runs, while dispatchDragMove updates it
        // before notifying.
        updatePosition(event);
    }

    private void dispatchDragMove(MotionEvent event) {
        updatePosition(event);
        if (useMoveListener) {
            if (useDragEvent) {

                if (dragEventListener != null) {
                    // Move events carry -1 for both the previous Y and the previous time.
                    dragEventListener.onDragEvent(2, event, -1, -1);
                }

            } else {
                if (moveListener != null) {
                    moveListener.onTouchAction(2, event);
                }
            }
        } else {
            if (touchListener != null) {
                touchListener.onTouchAction(2, event);
            }
        }
    }

    private void updatePosition(MotionEvent event) {
        // The int cast truncates: an x of 12.7 becomes an offset of 12.0. postInvalidate schedules
        // the redraw.
        offsetX = (int) event.getX();
        offsetY = (int) event.getY();
        postInvalidate();
    }

    private class DragAnimation extends Animation {

        private int startIndex;
        private int endIndex;

        /**
         * Writes the enclosing view's fields, so touch updates and the running animation share one
         * offset and one scale.
         */
        public void setDragParams(float fromX, float toX, float fromY, float toY, float fromScale, float toScale, int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            startX = fromX;
            endX = toX;
            startY = fromY;
            endY = toY;
            startScale = fromScale;
            endScale = toScale;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Position animates only when fromLeft or fromRight is set; otherwise only the scale
            // changes and the offset stays at the last touch.
            if (fromLeft || fromRight) {
                offsetX = startX + (endX - startX) * interpolatedTime;
                offsetY = startY + (endY - startY) * interpolatedTime;
            }
            // Linear between the endpoints in interpolated time. For example, startScale 1,
            // endScale 0.5 and interpolatedTime 0.5 give 0.75.
            scale = startScale + (endScale - startScale) * interpolatedTime;
            postInvalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // With the default factor, the interpolated time is the elapsed fraction squared, so
            // halfway through the duration only a quarter of the change has been applied.
            setInterpolator(new AccelerateInterpolator());
            // The listener is replaced each time the animation is initialized. It reports code 1
            // on start and code 2 on end.
            setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (stateListener != null) {
                        stateListener.onStateChanged(1, startIndex,
                                        endIndex);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (stateListener != null) {
                        stateListener.onStateChanged(2, startIndex,
                                        endIndex);
                    }
                }
            });
        }
    }
}
