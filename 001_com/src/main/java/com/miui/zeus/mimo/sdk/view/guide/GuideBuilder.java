package com.miui.zeus.mimo.sdk.view.guide;

import android.view.View;

import com.miui.zeus.mimo.sdk.GuideComponent;
import com.miui.zeus.mimo.sdk.GuideViewController;
import com.miui.zeus.mimo.sdk.ViewStyleParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a highlight guide over one target view: how the dimming looks, the room around the
 * target, the views shown beside it and who hears when it shows and goes.
 */
public class GuideBuilder {
    private final ViewStyleParams options = new ViewStyleParams();
    private final List<GuideComponent> components = new ArrayList<>();
    /**
     * Only one listener is kept. setVisibilityListener and setListener replace each other, and the
     * last call wins.
     */
    private OnVisibilityChangedListener listener;

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    public interface VisibilityListener extends OnVisibilityChangedListener {
    }

    public interface Listener {
        void onShow();

        void onDismiss();
    }

    public GuideBuilder targetView(View view) {
        options.view = view;
        return this;
    }

    /**
     * Same as targetView.
     */
    public GuideBuilder setTargetView(View view) {
        return targetView(view);
    }

    /**
     * The dimming's alpha, 0 to 255.
     */
    public GuideBuilder setMaskAlpha(int alpha) {
        options.alpha = alpha;
        return this;
    }

    /**
     * Same as setMaskAlpha.
     */
    public GuideBuilder setAlpha(int alpha) {
        return setMaskAlpha(alpha);
    }

    /**
     * Room around the target on every side.
     */
    public GuideBuilder setHighTargetPadding(int padding) {
        options.marginLeft = padding;
        return this;
    }

    /**
     * Same as setHighTargetPadding.
     */
    public GuideBuilder setOffset(int padding) {
        return setHighTargetPadding(padding);
    }

    /**
     * Room around the target, per side.
     */
    public GuideBuilder setPadding(int left, int top, int right, int bottom) {
        options.marginTop = left;
        options.marginRight = top;
        options.marginBottom = right;
        options.gravity = bottom;
        return this;
    }

    /**
     * Rounding of the hole over the target.
     */
    public GuideBuilder setHighTargetCorner(int corner) {
        options.width = corner;
        return this;
    }

    /**
     * Shape of the hole: 0 a rectangle, 1 a circle.
     */
    public GuideBuilder setPosition(int graphStyle) {
        options.textSize = graphStyle;
        return this;
    }

    public GuideBuilder setOverlayTarget(boolean overlay) {
        options.clickable = overlay;
        return this;
    }

    /**
     * Whether the guide takes the touches on it.
     */
    public GuideBuilder setDismissOnTouch(boolean intercept) {
        options.enabled = intercept;
        return this;
    }

    public GuideBuilder setCancelable(boolean cancelable) {
        options.visible = cancelable;
        return this;
    }

    public GuideBuilder setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder setListener(final Listener l) {
        // Wraps the Listener so the controller sees one interface. A null argument clears any
        // listener set before.
        this.listener = l == null ? null : new OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                l.onShow();
            }

            @Override
            public void onDismiss() {
                l.onDismiss();
            }
        };
        return this;
    }

    public GuideBuilder addComponent(GuideComponent component) {
        components.add(component);
        return this;
    }

    public GuideViewController build() {
        GuideViewController controller = new GuideViewController();
        // Components are copied into a new array here, so ones added after build do not reach this
        // controller.
        controller.setComponents(components.toArray(new GuideComponent[0]));
        // The controller gets the same options object that the setters write to.
        controller.setOptions(options);
        controller.setListener(listener);
        return controller;
    }

    /**
     * Same as build.
     */
    public GuideViewController createGuide() {
        return build();
    }
}
