/*
 * Draws a dragged book image at the touch position and reports each drag's move and end to
 * listeners. onDragTouchEvent takes the raw touch stream: a move updates the position and goes to
 * one listener, and an up or cancel ends the drag. mFromFolder and useMotionListener choose which
 * of the three listener slots hears the events. The inner DragAnimation moves and scales the image
 * between two points and reports its start and end to the DragStateListener. reset() returns every
 * flag, position and scale to its starting value, so one view can be reused for each drag.
 */
package com.torbedor.iReader.bookshelf.ui;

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
     * Set only through the setImageDrawable override below, which does not call super, so
     * ImageView never sees it. onDraw draws this field directly, so it must be set before the view
     * is first drawn.
     */
    private Drawable drawable;
    private float posX;
    private float posY;
    /**
     * True until an up or cancel arrives through onDragTouchEvent; onTouchEvent uses it to decide
     * whether a touch ends the drag.
     */
    private boolean idle = true;
    /**
     * Y position and time of the previous event seen by onDragTouchEvent; a move passes them to
     * the motion listener next to the new event.
     */
    private float lastY = 0;
    private long lastEventTime = 0;
    private DragTouchListener touchListener;
    private DragMotionListener motionListener;
    private DragHideListener hideListener;
    private DismissCallback dismissCallback;
    private AnimationEndCallback animationEndCallback;
    private DragStateListener stateListener;
    private ShelfDragTouchListener touchListener2;
    private DragAnimation animation;
    /**
     * In MODE_LOCKED every touch is consumed without being dispatched or recorded.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LOCKED = 1;

    public int mode = MODE_NORMAL;
    public boolean mIsStartAnimating;
    public boolean mIsDropping;
    public boolean dropped = false;
    public boolean useMotionListener;
    public boolean mFromFolder;


    public BookDragView(Context context) {
        super(context);
        initView(context);
    }

    public BookDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BookDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        animation = new DragAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tells the hide listener each time the view leaves the window.
        super.onDetachedFromWindow();
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Translates to the drag point before scaling, so the drawable scales from its own
        // top-left corner and not from the view's origin. The scale is skipped when it is exactly
        // 1.
        canvas.save();
        canvas.translate(posX, posY);
        if(currentScale != 1)
            canvas.scale(currentScale, currentScale);
        drawable.draw(canvas);
        canvas.restore();
        // The callback hears onDrawn(1) after every frame, including frames drawn while an
        // animation runs.
        if (animationEndCallback != null) {
            animationEndCallback.onDrawn(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While idle (initially, after reset, or after a move), touches are consumed silently.
        // Once onDragTouchEvent has seen an up or cancel, idle is false and touches arriving here are
        // dispatched as end events.
        if (idle) {
            return true;
        } else if (mode == MODE_LOCKED) {
            return true;
        } else {
            dispatchEndEvent(event);
            return true;
        }
    }

    public void notifyDismiss() {
        if (dismissCallback != null)
            dismissCallback.onDismiss();
    }

    public void setDragTouchListener(DragTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setDragTouchListener2(ShelfDragTouchListener touchListener2) {
        this.touchListener2 = touchListener2;
    }

    public void setDragMotionListener(DragMotionListener motionListener) {
        this.motionListener = motionListener;
    }

    public void setState(int mode) {
        this.mode = mode;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setDragHideListener(DragHideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public boolean onDragTouchEvent(MotionEvent event) {
        // A locked view returns early, so lastY and lastEventTime keep their earlier values.
        if (mode == MODE_LOCKED) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 按下时不分发
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move sets idle back to true, so touches reaching onTouchEvent between moves are
            // consumed without ending the drag.
            idle = true;
            dispatchMoveEvent(event);
        } else {
            // Every action other than down and move ends the drag here, including up and cancel.
            idle = false;
            dispatchEndEvent(event);
        }
        // Recorded after dispatch, so a move listener gets the previous event's Y and time, not
        // the current ones.
        lastY = event.getY();
        lastEventTime = event.getEventTime();
        return true;
    }

    private void dispatchMoveEvent(MotionEvent event) {
        // Only one listener receives each event. If mFromFolder is false, touchListener2
        // gets it. If mFromFolder is true, motionListener gets it when useMotionListener is
        // set, and touchListener otherwise.
        if (mFromFolder) {
            if (useMotionListener) {
                if (motionListener != null) {
                    motionListener.onDragMotion(1, event, lastY, lastEventTime);
                }
            } else if (touchListener != null) {
                touchListener.onDragTouch(1, event);
            }
        } else if (touchListener2 != null) {
            touchListener2.onDragTouch(1, event);
        }
        // The position moves after the listeners run, the reverse of dispatchEndEvent, which moves
        // it first.
        updatePosition(event);
    }

    private void dispatchEndEvent(MotionEvent event) {
        updatePosition(event);
        if (mFromFolder) {
            if (useMotionListener) {
                if (motionListener != null) {
                    // An end event passes -1 for both the previous Y and the previous time.
                    motionListener.onDragMotion(2, event, -1, -1);
                }
            } else if (touchListener != null) {
                touchListener.onDragTouch(2, event);
            }
        } else if (touchListener2 != null) {
            touchListener2.onDragTouch(2, event);
        }
    }

    private void updatePosition(MotionEvent event) {
        // Coordinates are truncated to whole pixels. postInvalidate also works when called from a
        // thread other than the UI thread.
        posX = (int) event.getX();
        posY = (int) event.getY();
        postInvalidate();
    }

    public void reset() {
        lastY = 0;
        lastEventTime = 0;
        mode = MODE_NORMAL;
        dropped = false;
        mIsStartAnimating = mIsDropping = false;
        useMotionListener = false;
        mFromFolder = false;
        idle = true;
        // The drawing scale and both animation scale ends go back to 1, so the next drag draws at
        // full size.
        posX = posY = startX = startY = endX = endY = 0;
        currentScale = startScale = endScale = 1;
    }

    /**
     * Written by DragAnimation.setup and read in applyTransformation to interpolate position and
     * scale.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float currentScale = 1.0f;
    private float startScale = 1.0f;
    private float endScale = 1.0f;

    /**
     * The arguments come as startX, endX, startY, endY, not as x/y pairs. The positions are passed
     * through to the state listener unchanged.
     */
    public void animateTo(float startX, float endX, float startY, float endY,
                          float startScale, float endScale, long animDuration,
                          int sourcePosition, int targetPosition) {
        animation.setup(startX, endX, startY, endY, startScale, endScale, sourcePosition, targetPosition);
        animation.setDuration(animDuration);
        this.startAnimation(animation);
    }

    public void setAnimationEndCallback(AnimationEndCallback animationEndCallback) {
        this.animationEndCallback = animationEndCallback;
    }

    public void setDragStateListener(DragStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private class DragAnimation extends Animation {
        private int sourcePos;
        private int targetPos;

        public DragAnimation() {
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The interpolator and listener are set each time the animation is initialized. The
            // listener reports state 1 at start and 2 at end, each time with the source and target
            // positions from setup.
            setInterpolator(new AccelerateInterpolator());
            setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (stateListener != null) {
                        stateListener.onStateChanged(1, sourcePos, targetPos);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (stateListener != null) {
                        stateListener.onStateChanged(2, sourcePos, targetPos);
                    }
                }
            });
        }

        public void setup(float startX, float endX, float startY, float endY,
                          float startScale, float endScale, int sourcePosition, int targetPosition) {
            // Writes into the outer view's fields, because onDraw and reset read them there.
            sourcePos = sourcePosition;
            targetPos = targetPosition;
            BookDragView.this.startX = startX;
            BookDragView.this.endX = endX;
            BookDragView.this.startY = startY;
            BookDragView.this.endY = endY;

            BookDragView.this.startScale = startScale;
            BookDragView.this.endScale = endScale;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            // Position interpolates only when mIsStartAnimating or mIsDropping is set, but scale always
            // interpolates. With the accelerate interpolator at half the duration,
            // interpolatedTime is 0.25, so a move from 0 to 100 is at 25.
            if (mIsStartAnimating || mIsDropping) {
                posX = startX + (endX - startX) * interpolatedTime;
                posY = startY + (endY - startY) * interpolatedTime;
            }


            // The scale follows the same curve; for example, from 1 to 0.5 at interpolatedTime
            // 0.25 it is 1 + (0.5 - 1) × 0.25 = 0.875.
            currentScale = startScale + (endScale - startScale) * interpolatedTime;
            postInvalidate();
        }

    }
}
