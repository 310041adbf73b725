/*
 * Draws one bitmap inside the view with its own pan and zoom, and draws a DanmuManager overlay on
 * top. The inner ScrollAnimator holds the pan offset from the centred position and the current
 * scale. Touch handling, double tap, fling and the public setters all change that state, either at
 * once or as a timed animation that computeScroll advances. onDraw then turns that state into
 * source and destination rectangles through updateDisplayRect. onLayout must run first: onDraw
 * draws nothing until viewWidth and viewHeight are set. A scale of 0 means unset, and the next
 * draw replaces it with the fit-to-width scale.
 */
package com.torbedor.iReader.cartoon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.annotation.Px;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.ui.GestureHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;

import app.danmu.DanmuManager;
import ui.media.ImageLoadHelper;

/**
 * 图片放大动画在View中实现
 */
public class ZoomImageView extends ImageView implements DoubleTapListener {

    /**
     * Values of touchMode. onTouchEvent sets DOWN on the first finger, DRAG once movement passes
     * touchSlop, and ZOOM while a second pointer is down.
     */
    static final private int MODE_NONE = 0;
    static final private int MODE_DOWN = 1;
    static final private int MODE_TAP = 2;
    static final private int MODE_DRAG = 3;
    static final private int MODE_ZOOM = 4;
    /**
     * Multiplier applied to the fit-to-width scale for a double-tap zoom. It is also the marker
     * value that onDoubleTap passes to animateZoom.
     */
    private static final float DOUBLE_TAP_ZOOM = 1.5f;
    private Bitmap bitmap;
    private int viewWidth;
    private int viewHeight;
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * Width of the grandparent view, and that width scaled by this view's aspect ratio. Example:
     * grandparent 1080 wide, view 540x810, so pageHeight = 1080*810/540 = 1620. They size the
     * renderer layout.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Multiple of the fit-to-width scale. On release, fling animates any larger scale back down to
     * it.
     */
    private float maxScale = 3.0f;

    /**
     * Baselines captured at ACTION_POINTER_DOWN. During a pinch the scale is startScale *
     * currentSpan / startSpan.
     */
    private float startScale;
    private float startSpan;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Zoom anchor in view coordinates: the pinch midpoint, or the double-tap point.
     */
    private int focusX;
    private int focusY;
    private int touchSlop;
    private int touchMode = MODE_NONE;

    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * dstRect is where the visible part of the bitmap lands in the view; drawPageLayer and
     * invalidateContent also use its vertical band. srcRect is the matching region in bitmap
     * pixels.
     */
    private Rect dstRect = new Rect();
    private Rect srcRect = new Rect();
    /**
     * Bounds of the whole scaled bitmap in view coordinates, rebuilt by updateDisplayRect. They
     * can extend past the view on any side and are the basis for every edge test.
     */
    private Rect displayRect = new Rect();
    protected RectF displayRectF = new RectF();
    private VelocityTracker velocityTracker;
    private GestureHelper gestureDetector;
    /**
     * Together these turn release velocity into travel: 0.2 * 0.8 = 0.16. Example: 2000 px/s
     * becomes a 320 px fling.
     */
    private float flingFactor = 0.2f;
    private float flingDamping = 0.8f;
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator overshootInterpolator = new OvershootInterpolator();
    /**
     * Holds the pan offset and the scale that every draw reads.
     */
    private ScrollAnimator scroller = new ScrollAnimator(decelerateInterpolator);
    /**
     * While false, drag deltas are clamped so no image edge moves inside the view, and a dimension
     * smaller than the view is kept centred.
     */
    private boolean edgeClampDisabled;
    /**
     * When false, touches are not handled here and onDraw falls back to the ImageView drawing.
     */
    private boolean enabled = true;
    private boolean danmuEnabled = true;
    /**
     * Set once the renderer has been laid out to the dstRect band. It stops further relayouts for
     * height changes until reset, resetRenderer, attach, detach or a list-parent layout clears it.
     */
    private boolean layoutDirty;
    private boolean danmuActive;

    private DanmuManager pageRenderer;

    private int pageIndex = 0;
    /**
     * Height reported by getDisplayHeight when the measured width equals the page width.
     */
    private int placeholderHeight = ImageLoadHelper.TEXT_SIZE + (ImageLoadHelper.ICON_SIZE + ImageLoadHelper.ICON_PADDING) * 6;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 忽略布局请求
    @SuppressLint("MissingSuperCall")
    @Override
    public void requestLayout() {
    }

    @Override
    public void scrollBy(@Px int x, @Px int y) {
        super.scrollBy(x, y);
    }

    /**
     * Runs after a gesture ends. Below fit scale, it animates back to fit and recentres. Above
     * maxScale, it shrinks to maxScale while keeping the focus point roughly in place. Otherwise
     * it pans by the velocity-derived distance, and each axis is then replaced by a snap to the
     * edge if that edge is exposed or would be crossed. It does nothing while another animation
     * runs.
     */
    private void fling(float velocityX, float velocityY) {
        if (!scroller.isFinished() || bitmap == null) {
            return;
        }
        updateDisplayRect();
        scroller.setInterpolator(decelerateInterpolator);

        // Example: view 1080 wide and bitmap 720 wide give fit scale 1.5, so the cap with maxScale
        // 3 is 4.5.
        float defaultScale = ((float) viewWidth) / bitmapWidth;
        float maxScale = defaultScale * this.maxScale;

        int dx = 0;
        int dy = 0;
        int duration = 400;
        float scale = 0;
        float currentScale = scroller.getCurrScale();

        if (currentScale < defaultScale) {
            scale = defaultScale - currentScale;
            dx = viewWidth / 2 - displayRect.centerX();
            dy = viewHeight / 2 - displayRect.centerY();

        } else if (currentScale > maxScale) {
            scale = maxScale - currentScale;
            // Shrinking moves a point at distance d from the centre to d*max/current, so the
            // centre shifts toward the focus by d*(1-max/current). Example: current 6, max 4.5
            // gives percent 0.25.
            float percent = 1 - (maxScale / currentScale);
            dx = (int) ((focusX - displayRect.centerX()) * percent);
            dy = (int) ((focusY - displayRect.centerY()) * percent);

        } else {
            dx = (int) ((int) velocityX * flingFactor * flingDamping);
            dy = (int) ((int) velocityY * flingFactor * flingDamping);
            // atan gives a duration that grows from 0 toward 700 ms as travel grows, with a floor
            // of 200 ms. Example: dx 1000 gives atan(1)*1400/π = 350 ms.
            duration = (int) ((float) Math.atan(Math.abs(dx * 0.001)) * 1400.0F / 3.1415925F);
            if (duration < 200) {
                duration = 200;
            }

            // If the left edge is already inside, snap back. If the fling would bring it inside,
            // stop at the edge with an overshoot. The right edge is handled the same way.
            if (displayRect.left > 0) {
                dx = -displayRect.left;
                duration = 400;

            } else if (displayRect.left <= 0 && displayRect.left + dx > 0) {
                dx = -displayRect.left;
                scroller.setInterpolator(overshootInterpolator);
                duration = 400;

            } else if (displayRect.right >= viewWidth && displayRect.right + dx < viewWidth) {
                dx = viewWidth - displayRect.right;
                scroller.setInterpolator(overshootInterpolator);
                duration = 400;

            } else if (displayRect.right < viewWidth) {
                dx = viewWidth - displayRect.right;
                duration = 400;
            }

            // 纵向需要调整时使用固定时长
            if (displayRect.height() < viewHeight) {
                // A bitmap shorter than the view is centred. Example: view 1920, height 1200, top
                // 100 gives dy = 960 - 600 - 100 = 260, so the new top is 360 = (1920-1200)/2.
                dy = viewHeight / 2 - displayRect.height() / 2 - displayRect.top;
                duration = 400;
            } else if (displayRect.top > 0) {
                dy = -displayRect.top;
                duration = 400;
            } else if (displayRect.top <= 0 && displayRect.top + dy > 0) {
                dy = -displayRect.top;
                scroller.setInterpolator(overshootInterpolator);
                duration = 400;
            } else if (displayRect.bottom >= viewHeight && displayRect.bottom + dy < viewHeight) {
                dy = viewHeight - displayRect.bottom;
                scroller.setInterpolator(overshootInterpolator);
                duration = 400;
            } else if (displayRect.bottom < viewHeight) {
                dy = viewHeight - displayRect.bottom;
                duration = 400;
            }
        }

        // With no change the scroller is left alone, so isFinished stays true.
        if (dx != 0 || dy != 0 || scale != 0) {
            scroller.update(dx, dy, scale, duration);
            invalidate();
        }
    }

    /**
     * Starts from the bitmap bounds at the origin, scales them, moves their centre to the view
     * centre, then adds the pan offset. Example: a 720x1280 bitmap at 1.5 in a 1080x1920 view
     * fills it exactly; a pan of -100 on x gives left -100.
     */
    private void updateDisplayRect() {
        displayRect.set(0, 0, bitmapWidth, bitmapHeight);
        scaleRect(displayRect, scroller.getCurrScale());
        displayRect.offset(viewWidth / 2 - displayRect.centerX(), viewHeight / 2 - displayRect.centerY());
        displayRect.offset(scroller.getCurrX(), scroller.getCurrY());
        displayRectF.set(0, 0, bitmapWidth, bitmapHeight);
        scaleRectF(displayRectF, scroller.getCurrScale());
        displayRectF.offset(viewWidth / 2 - displayRectF.centerX(), viewHeight / 2 - displayRectF.centerY());
        displayRectF.offset(scroller.getCurrX(), scroller.getCurrY());
    }

    /**
     * Returns false when the drag should go to the parent: the image fits inside the view, or the
     * drag pushes toward an edge that is already reached. Returns true when this view should pan.
     */
    private boolean isScrollBlocked(int dx, int dy) {
        if (displayRect.left >= 0 && displayRect.right <= getWidth() && displayRect.top >= 0 && displayRect.bottom <= getHeight()) {
            return false;
        }
        // The move counts as horizontal when |dx| is at least half of |dy|. Example: dx 10, dy 15
        // gives 20 >= 15. In the vertical branches dx == 0 meets neither horizontal condition, so
        // the result is true.
        if (Math.abs(dx) * 2 >= Math.abs(dy)) {
            if (dx > 0 && displayRect.left >= 0) {
                return false;
            }
            if (dx < 0 && displayRect.right <= viewWidth) {
                return false;
            }
        } else if (dy > 0) {
            if (displayRect.top >= 0 && ((dx > 0 && displayRect.left >= 0) || ((dx < 0 && displayRect.right <= viewWidth)))) {
                return false;
            }
        } else if (displayRect.bottom <= getHeight() && ((dx > 0 && displayRect.left >= 0) || ((dx < 0 && displayRect.right <= viewWidth)))) {
            return false;
        }
        return true;
    }

    /**
     * The gesture helper gets the system touch slop, double-tap timeout and double-tap slop, and
     * reports double taps back to this view.
     */
    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureHelper(touchSlop, ViewConfiguration.getDoubleTapTimeout(), ViewConfiguration.get(getContext()).getScaledDoubleTapSlop());
        gestureDetector.setOnDoubleTapListener(this);
    }

    // Animate zooming
    private void animateZoom(float zoom) {
        if (!scroller.isFinished() || bitmap == null) return;

        // Refreshes displayRect so the centre and focus deltas below use the current animated
        // state.
        updateDisplayRect();
        scroller.setInterpolator(decelerateInterpolator);

        float defaultScale = ((float) viewWidth) / bitmapWidth;
        float doubleTapScale = defaultScale * DOUBLE_TAP_ZOOM;

        int dx = 0;
        int dy = 0;
        float scale = 0;
        float currentScale = scroller.getCurrScale();

        // zoom is compared by exact equality against the two values onDoubleTap passes in. Any other
        // value leaves all deltas at zero, and nothing animates.
        if (zoom == defaultScale) {
            scale = defaultScale - currentScale;
            dx = viewWidth / 2 - displayRect.centerX();
            dy = viewHeight / 2 - displayRect.centerY();

        } else if (zoom == DOUBLE_TAP_ZOOM) {
            scale = doubleTapScale - currentScale;
            // Growing moves a point at distance d from the centre to d*target/current, so the
            // centre moves away from the focus to keep the tapped point under the finger. Example:
            // from 1.5 to 2.25, percent is -0.5.
            float percent = 1 - doubleTapScale / currentScale;
            dx = (int) ((focusX - displayRect.centerX()) * percent);
            dy = (int) ((focusY - displayRect.centerY()) * percent);
        }

        if (dx != 0 || dy != 0 || scale != 0) {
            scroller.update(dx, dy, scale, 400);
            invalidate();
        }
    }

    /**
     * Lays out the renderer, then draws it. Under a CartoonListView grandparent it covers the
     * whole page. Otherwise it covers the band of dstRect, or the full view height before anything
     * has been drawn. The read config flag decides whether it is drawn at all.
     */
    private void drawPageLayer(Canvas canvas) {
        if (pageRenderer == null || bitmap == null) {
            return;
        }

        pageRenderer.setView(this);

        if (pageRenderer != null && pageWidth != 0 && pageHeight != 0) {
            if (getParent() != null && getParent().getParent() instanceof CartoonListView) {
                if (pageRenderer.getWidth() != pageWidth || pageRenderer.getHeight() != 0) {
                    pageRenderer.layout(0, 0, pageWidth, pageHeight);
                }
                layoutDirty = false;

            } else if (pageRenderer.getWidth() != pageWidth || (pageRenderer.getHeight() != dstRect.top && !layoutDirty)) {
                if (dstRect.height() != 0) {
                    pageRenderer.layout(0, dstRect.top, pageWidth, dstRect.bottom);
                    layoutDirty = true;

                } else {
                    pageRenderer.layout(0, 0, pageWidth, viewHeight);
                }
            }
        }

        if (ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened()) {
            // When danmuActive is set or danmuEnabled is false, hide() is called; otherwise stop()
            // is called. In both cases the renderer is still drawn below.
            if (danmuActive || !danmuEnabled) {
                pageRenderer.hide();
            } else {
                pageRenderer.stop();
            }

            canvas.save();
            // With zoom disabled, the renderer is laid out in page coordinates, so the canvas is
            // scaled from page size to view size. Example: page 1080x1620, view 540x810 gives a
            // factor of 0.5 on both axes.
            if (bitmapWidth > 0 && !enabled && pageWidth != 0 && pageHeight != 0) {
                canvas.scale(viewWidth * 1f / pageWidth, viewHeight * 1f / pageHeight, 0, 0);
            }
            pageRenderer.draw(canvas);
            canvas.restore();

        } else {
            pageRenderer.show();
        }
    }

    @Override
    public void onDoubleTap(int x, int y) {
        if (enabled && bitmap != null && CartoonHelper.isDoubleTapZoomEnabled()) {
            focusX = x;
            focusY = y;

            float defaultScale = ((float) viewWidth) / bitmapWidth;
            if (scroller.getCurrScale() != defaultScale) {
                animateZoom(defaultScale);
            } else {
                animateZoom(DOUBLE_TAP_ZOOM);
            }
        }
    }

    /**
     * Only a different renderer is bound to this view and triggers a redraw.
     */
    public void setRenderer(DanmuManager pageRenderer) {
        if (this.pageRenderer != pageRenderer) {
            this.pageRenderer = pageRenderer;
            this.pageRenderer.setView(this);
            invalidate();
        }
    }

    /**
     * Each frame advances the scroller and requests another draw. computeOffset also returns true
     * on the final step, so the end state gets drawn.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeOffset()) {
            invalidate();
        }
    }

    public void resetRenderer() {
        if (pageRenderer != null) {
            pageRenderer.show();
        }
        layoutDirty = false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns placeholderHeight when the measured width equals the page width, otherwise the
     * measured height.
     */
    public int getDisplayHeight() {
        return getMeasuredWidth() == pageWidth ? placeholderHeight : getMeasuredHeight();
    }

    /**
     * Invalidates only the horizontal band starting at dstRect.top. From API 16 on, the redraw is
     * deferred to the next animation frame.
     */
    public void invalidateContent() {
        // 只重绘当前页所在区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postInvalidateOnAnimation(0, dstRect.top, getWidth(), dstRect.top + getDisplayHeight());
        } else {
            invalidate(0, dstRect.top, getWidth(), dstRect.top + getDisplayHeight());
        }
    }

    public boolean isZoomEnabled() {
        return enabled;
    }

    public boolean isShowDanmu() {
        return danmuEnabled;
    }

    public void reset() {
        layoutDirty = false;
        danmuActive = false;
        requestLayout();
    }

    /**
     * Each edge is multiplied and rounded by adding 0.5 before truncating. Example: left 3 at
     * scale 1.5 gives (int) 5.0 = 5. A scale of exactly 1 leaves the rect untouched.
     */
    public void scaleRect(Rect rect, float scale) {
        if (scale != 1) {
            rect.left = (int) (rect.left * scale + 0.5f);
            rect.top = (int) (rect.top * scale + 0.5f);
            rect.right = (int) (rect.right * scale + 0.5f);
            rect.bottom = (int) (rect.bottom * scale + 0.5f);
        }
    }

    public void scaleRectF(RectF rect, float scale) {
        if (scale != 1) {
            rect.left *= scale;
            rect.top *= scale;
            rect.right *= scale;
            rect.bottom *= scale;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        layoutDirty = false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Clears pan and scale, so the next draw recomputes fit-to-width for the new size.
        scroller.reset();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        layoutDirty = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Custom drawing is used only when zoom is enabled and a bitmap is set; the other case
        // uses the ImageView path below.
        if (enabled && bitmap != null) {
            if (bitmap != null) {
                // Before onLayout has recorded a size, nothing is drawn, not even the overlay.
                if (viewWidth == 0 || viewHeight == 0) {
                    return;
                }
                // A scale of 0 is the unset marker left by reset; it becomes the fit-to-width
                // scale here.
                if (scroller.getCurrScale() == 0) {
                    scroller.setCurrScale(((float) viewWidth) / bitmapWidth);
                }
                updateDisplayRect();

                // Source edges are first computed in screen pixels, then divided by the scale.
                // Example: left -200, right 1420, view 1080, scale 1.5 gives src 200..1280, which
                // becomes 133..853 in bitmap pixels, and dst 0..1080.
                if (displayRect.left > 0) {
                    srcRect.right = Math.min(viewWidth - displayRect.left, displayRect.width());
                    srcRect.left = 0;
                    dstRect.left = displayRect.left;
                    dstRect.right = Math.min(viewWidth, displayRect.right);
                } else {
                    srcRect.right = -displayRect.left + Math.min(viewWidth, displayRect.right);
                    srcRect.left = -displayRect.left;
                    dstRect.left = 0;
                    dstRect.right = Math.min(viewWidth, displayRect.right);
                }
                if (displayRect.top > 0) {
                    srcRect.top = 0;
                    srcRect.bottom = Math.min(viewHeight - displayRect.top, displayRect.height());
                    dstRect.top = displayRect.top;
                    dstRect.bottom = Math.min(viewHeight, displayRect.bottom);
                } else {
                    srcRect.top = -displayRect.top;
                    srcRect.bottom = -displayRect.top + Math.min(viewHeight, displayRect.bottom);
                    dstRect.top = 0;
                    dstRect.bottom = Math.min(viewHeight, displayRect.bottom);
                }
                scaleRect(srcRect, 1 / scroller.getCurrScale());

                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }

            // Returns early so ImageView does not draw the drawable over the custom bitmap.
            drawPageLayer(canvas);
            return;
        }

        super.onDraw(canvas);

        drawPageLayer(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A zero width leaves the earlier cached sizes in place.
        if (getWidth() == 0) {
            return;
        }

        viewWidth = getWidth();
        viewHeight = getHeight();

        if (getParent() != null && getParent().getParent() != null && viewWidth != 0) {
            // The page size comes from the grandparent's width, with the height kept in this
            // view's aspect ratio.
            pageWidth = ((View) getParent().getParent()).getWidth();
            pageHeight = pageWidth * viewHeight / viewWidth;
        }

        if (getParent() != null && getParent().getParent() instanceof CartoonListView) {
            if (pageRenderer != null && (pageRenderer.getWidth() != pageWidth || pageRenderer.getHeight() != 0)) {
                pageRenderer.layout(0, 0, pageWidth, pageHeight);
            }
            layoutDirty = false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gesture helper needs the view size for its own hit logic.
        gestureDetector.setViewSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled lets the parent handle every event.
        if (!enabled) {
            return false;
        }

        // Every event goes to the gesture helper first, so double taps are seen even when there is
        // no bitmap.
        boolean consumed = gestureDetector.onTouchEvent(event);

        if (bitmap == null) {
            return true;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMode = MODE_DOWN;
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
                // A fresh press freezes a running animation at its current frame, unless the
                // gesture helper reports the event consumed.
                if (!consumed) {
                    scroller.abort();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);

                // If the image overflows the view, the parent is asked not to intercept so this
                // view can pan. This uses displayRect from the last draw.
                if (displayRect.left < 0 || displayRect.right > getWidth() || displayRect.top < 0 || displayRect.bottom > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int y = (int) event.getY();

                if (touchMode == MODE_DOWN) {
                    // The first move past the slop only switches to DRAG; panning starts on the
                    // following move.
                    if (x < lastTouchX - touchSlop || x > lastTouchX + touchSlop || y < lastTouchY - touchSlop || y > lastTouchY + touchSlop) {
                        touchMode = MODE_DRAG;
                    }
                    break;
                }

                if (touchMode == MODE_DRAG) {
                    int dx = x - lastTouchX;
                    int dy = y - lastTouchY;

                    // While an animation runs, moves are skipped and lastTouch is not updated, so
                    // the next delta includes the skipped distance.
                    if (!scroller.isFinished()) {
                        break;
                    } else if (!isScrollBlocked(dx, dy)) {
                        // Gives the gesture back to the parent and returns false, so the parent
                        // can scroll instead.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }

                    if (!edgeClampDisabled) {
                        if (displayRect.height() < viewHeight) {
                            dy = viewHeight / 2 - displayRect.centerY();
                        } else {
                            if (displayRect.top + dy > 0) {
                                dy = -displayRect.top;
                            }
                            if (displayRect.bottom + dy < viewHeight) {
                                dy = viewHeight - displayRect.bottom;
                            }
                        }

                        if (displayRect.width() < viewWidth) {
                            dx = viewWidth / 2 - displayRect.centerX();
                        } else {
                            if (displayRect.left + dx > 0) {
                                dx = -displayRect.left;
                            }
                            if (displayRect.right + dx < viewWidth) {
                                dx = viewWidth - displayRect.right;
                            }
                        }
                    }
                    // A duration of 0 applies the delta at once.
                    scroller.update(dx, dy, 0, 0);
                    lastTouchX = x;
                    lastTouchY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    invalidate();
                    break;

                } else if (touchMode == MODE_ZOOM && event.getPointerCount() > 1) {
                    int x2 = (int) event.getX(1);
                    int y2 = (int) event.getY(1);
                    int dx = x2 - x;
                    int dy = y2 - y;
                    float span = (float) Math.sqrt(dx * dx + dy * dy);
                    float currentScale = scroller.getCurrScale();
                    // Example: startScale 1.5, startSpan 200, span 300 gives newZoom 2.25. The
                    // offset keeps the focus point fixed, as in animateZoom.
                    float newZoom = startScale * span / startSpan;
                    float percent = newZoom / currentScale - 1;
                    float offsetX = (displayRect.centerX() - focusX) * percent;
                    float offsetY = (displayRect.centerY() - focusY) * percent;
                    float scaleDelta = newZoom - currentScale;
                    scroller.update((int) offsetX, (int) offsetY, scaleDelta, 0);
                    invalidate();
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchMode = MODE_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Velocity in px/s. fling also snaps edges and scale back even when the
                    // velocity is near zero.
                    velocityTracker.computeCurrentVelocity(1000);
                    fling(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            // Starts a pinch: fixes the midpoint focus and records the baseline span and scale.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = MODE_ZOOM;
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
                int x2 = (int) event.getX(1);
                int y2 = (int) event.getY(1);
                focusX = (lastTouchX + x2) / 2;
                focusY = (lastTouchY + y2) / 2;
                int dx = x2 - lastTouchX;
                int dy = y2 - lastTouchY;
                startSpan = (float) Math.sqrt(dx * dx + dy * dy);
                startScale = scroller.getCurrScale();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Drag continues from the finger that stays down. fling(0, 0) snaps the scale and
                // edges back into range.
                int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                switch (index) {
                    case 0:
                        lastTouchX = (int) event.getX(1);
                        lastTouchY = (int) event.getY(1);
                        break;
                    case 1:
                        lastTouchX = (int) event.getX();
                        lastTouchY = (int) event.getY();
                        break;
                }
                fling(0, 0);
                touchMode = MODE_DRAG;
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Pans at once with no edge clamping.
     */
    public void moveDisplay(int dx, int dy) {
        scroller.update(dx, dy, 0, 0);
        invalidate();
    }

    public void setPageIndex(int index) {
        // Without a renderer the index is not stored either.
        if (pageRenderer != null && pageIndex != index) {
            pageIndex = index;
            pageRenderer.setOffset(index);
            invalidateContent();
        }
    }

    public void setZoomEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap keeps the previous dimensions.
        this.bitmap = bitmap;
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
        if (!enabled) {
            super.setImageBitmap(bitmap);
            return;
        }
        setBackgroundResource(R.color.cartoon_page_bg);
        // Resets scale to 0 so the next draw fits the new bitmap to width.
        scroller.reset();
        invalidate();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setScale(float scale) {
        // Applied at once with no range check; 0 means recompute fit on the next draw.
        scroller.setCurrScale(scale);
        invalidate();
    }

    public void setDanmuMode(boolean isBlock, boolean isScreen) {
        // Either mode counts as active; a redraw happens only when that combined state flips.
        boolean temp = isBlock || isScreen;
        if (danmuActive != temp) {
            danmuActive = temp;
            invalidateContent();
        }
    }

    public void setShowDanmu(boolean show) {
        if (danmuEnabled != show) {
            danmuEnabled = show;
        }
        // Redraws the band whenever danmuActive is false, even if the flag did not change.
        if (!danmuActive) {
            invalidateContent();
        }
    }

    /**
     * Either jumps to new values when the duration is 0, or interpolates from the current values
     * toward current plus delta over the duration. computeScroll polls it through computeOffset.
     */
    private class ScrollAnimator {

        private long startTime;
        private int startX;
        private int startY;
        private int currX;
        private int currY;
        private float currScale;
        private float startScale;
        private float deltaX;
        private float deltaY;
        private float deltaScale;
        private int duration;
        private float durationInverse;
        private boolean finished = true;

        private Interpolator interpolator;

        public ScrollAnimator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        public void finish() {
            currX = (int) (startX + deltaX);
            currY = (int) (startY + deltaY);
            currScale = startScale + deltaScale;
            finished = true;
        }

        public boolean computeOffset() {
            if (finished) {
                return false;
            }

            // OvershootInterpolator can return values above 1, so positions can briefly pass the
            // target.
            int time = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
            if (time < duration) {
                float percent = interpolator.getInterpolation(time * durationInverse);
                currX = startX + Math.round(deltaX * percent);
                currY = startY + Math.round(deltaY * percent);
                currScale = startScale + deltaScale * percent;
            } else {
                // The final step sets the exact target, so rounding of the intermediate frames
                // does not build up.
                currX = (int) (startX + deltaX);
                currY = (int) (startY + deltaY);
                currScale = startScale + deltaScale;
                finished = true;
            }
            return true;
        }

        /**
         * Unlike finish, this keeps the last computed frame rather than jumping to the end.
         */
        public final void abort() {
            finished = true;
        }

        public int getCurrX() {
            return currX;
        }

        public int getCurrY() {
            return currY;
        }

        public float getCurrScale() {
            return currScale;
        }

        public final boolean isFinished() {
            return finished;
        }

        public void reset() {
            // finished is left as it is; a scale of 0 signals onDraw to recompute fit.
            currX = currY = 0;
            currScale = 0;
        }

        public void setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        public void setCurrX(int currX) {
            this.currX = currX;
        }

        public void setCurrY(int currY) {
            this.currY = currY;
        }

        public void setCurrScale(float currScale) {
            this.currScale = currScale;
        }

        /**
         * Example: currX 0 and update(100, 0, 0, 400) give currX = round(100*p) while running,
         * then exactly 100. A zero duration adds to the current values and stops any running
         * animation.
         */
        public void update(int dx, int dy, float scale, int duration) {
            if (duration == 0) {
                finished = true;
                currX += dx;
                currY += dy;
                currScale += scale;

            } else {
                finished = false;
                this.duration = duration;
                startTime = AnimationUtils.currentAnimationTimeMillis();
                startX = currX;
                startY = currY;
                startScale = currScale;
                deltaX = dx;
                deltaY = dy;
                deltaScale = scale;
                durationInverse = 1.0f / this.duration;
            }
        }
    }
}
