/*
 * A container view, inflated from XML attributes, that can paint a color or a loaded image behind
 * its children, let touches over the view found by "jump" through, and switch clickability from
 * string commands. inflate works in order: common attributes, the optional one-shot layout report,
 * the background, then the children. Any exception or failed child parse makes it return false.
 * Touch dispatch checks the clickable flag first and then the target bounds cached at ACTION_DOWN.
 * Detaching drops the visibility listener and removes the children.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import image.ImageHolder;
import layout.Layout2;

public class InteractiveView extends BaseView2 {

    private ImageHolder background;

    private boolean clickable = true;
    /**
     * Stays null until the first ACTION_DOWN, and again whenever the "jump" view is missing or of
     * another type; no touch is let through then.
     */
    private Rect touchRect = null;

    public InteractiveView(Layout2 layout) {
        super(layout);
    }

    /**
     * Any other type, including a null view, yields null.
     */
    private Rect rectOf(View view) {
        if (view instanceof BaseView2) {
            return ViewUtils.getRect((BaseView2) view);
        }
        if (view instanceof PlayerView) {
            return ViewUtils.getRect((PlayerView) view);
        }
        return null;
    }

    // The bounds of the "jump" view are captured on ACTION_DOWN and reused for the rest of the gesture.
    private boolean isTouchOnTarget(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchRect = rectOf(ViewUtils.findView("jump"));
        }
        if (touchRect != null) {
            return touchRect.contains((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    // Reports the first global layout once, then unregisters itself.
    private void enableLayoutListener(String enabledStr) {
        try {
            // Only the exact value "1" registers the listener. A missing attribute or any other
            // value leaves layoutListener unset.
            if (!TextUtils.isEmpty(enabledStr) && "1".equals(enabledStr)) {
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // If layout or its reporter is null, the listener is not removed and
                            // runs again on each later layout pass.
                            if (layout != null && layout.reporter != null) {
                                Map<String, String> params = new HashMap<>();
                                if (!TextUtils.isEmpty(name)) {
                                    params.put("name", name);
                                }
                                params.put("type", "onGlobalLayout");
                                layout.reporter.report(InteractiveView.this, params);

                                // Removal goes through the field, so the field must still hold
                                // this listener at this point.
                                getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                                layoutListener = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean inflate(XmlPullParser parser, String codePath) {
        try {
            parseAttributes(parser);

            String viewListenerEnabled = parser.getAttributeValue(null, "viewlistener");
            enableLayoutListener(viewListenerEnabled);

            String val = parser.getAttributeValue(null, "bg");
            if (val != null) {
                // A value starting with '#', such as "#FF0000", is parsed as a color; anything
                // else goes to ViewUtils.loadImage. An empty value makes charAt throw, which the
                // catch turns into false.
                if (val.charAt(0) == '#') {
                    setBackgroundColor(Color.parseColor(val));
                } else {
                    background = ViewUtils.loadImage(val, this, 3);
                }
            }

            // Children are parsed after this view's own attributes are applied.
            boolean result = parseChildren(parser, codePath);
            if (!result)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private VisibilityListener visibilityListener;

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged2(View view, int visibility);
    }

    // Touches over the "jump" view are left for it and not dispatched here.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!clickable) {
            // With the flag off, neither this view nor its children see the event, and the parent
            // gets it back unhandled.
            return false;
        }
        if (isTouchOnTarget(event)) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn unscaled at the top-left before super.draw, so everything super.draw
        // paints lands on top of it.
        if (background != null && background.getBitmap() != null) {
            canvas.drawBitmap(background.getBitmap(), 0.0f, 0.0f, null);
        }
        super.draw(canvas);
    }

    @Override
    public void setClickableState(String state) {
        // An unrecognised string leaves the flag as it is, and "toggle" flips it, for example from
        // true to false.
        if (state.equals("true")) {
            clickable = true;
        } else if (state.equals("false")) {
            clickable = false;
        } else if (state.equals("toggle")) {
            clickable = !clickable;
        }
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        visibilityListener = null;
        try {
            if (getChildCount() > 0) {
                removeAllViews();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The listener gets this view's own visibility, not the visibility argument, which can
        // belong to an ancestor passed as changedView.
        final int i = getVisibility();
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged2(changedView, i);
        }
    }
}
