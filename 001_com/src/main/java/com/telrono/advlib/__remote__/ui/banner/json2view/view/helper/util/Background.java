package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds the backgrounds of the JSON-styled views: a fill color or gradient, corner radii (one for
 * all corners or one per corner), a stroke, and a pressed color.
 */
public final class Background {
    private Background() {
    }

    public static Build build() {
        return new Build();
    }

    public static final class Build {
        private GradientDrawable gradient;
        /**
         * A radius above 0 takes precedence over the four corner radii.
         */
        private float radius;
        private float topLeft;
        private float topRight;
        private float bottomLeft;
        private float bottomRight;
        private float strokeWidth;
        private int strokeColor;
        private int color;
        /**
         * Left unset, this is 0 (transparent), so the pressed state has no fill unless one is
         * given.
         */
        private int pressedBgColor;

        /** A gradient to fill with instead of the color; null for none. */
        public Build gradient(GradientDrawable gradient) {
            this.gradient = gradient;
            return this;
        }

        /** One radius for every corner; 0 uses the per-corner radii. */
        public Build radius(float radius) {
            this.radius = radius;
            return this;
        }

        public Build topLeftRadius(float r) {
            topLeft = r;
            return this;
        }

        public Build topRightRadius(float r) {
            topRight = r;
            return this;
        }

        public Build bottomLeftRadius(float r) {
            bottomLeft = r;
            return this;
        }

        public Build bottomRightRadius(float r) {
            bottomRight = r;
            return this;
        }

        public Build strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Build strokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Build color(int color) {
            this.color = color;
            return this;
        }

        public Build pressedBgColor(int pressedBgColor) {
            this.pressedBgColor = pressedBgColor;
            return this;
        }

        public GradientDrawable createBackground() {
            // The normal state uses the gradient when one is set. The pressed state always uses a
            // flat color.
            return create(color, true);
        }

        /** The background with the pressed color while pressed. */
        public StateListDrawable createStateListDrawable() {
            StateListDrawable drawable = new StateListDrawable();
            // Order matters. A StateListDrawable takes the first matching state, and the empty set
            // matches every state, so the pressed entry must come first.
            drawable.addState(new int[]{android.R.attr.state_pressed}, create(pressedBgColor, false));
            drawable.addState(new int[]{}, createBackground());
            return drawable;
        }

        private GradientDrawable create(int fill, boolean useGradient) {
            GradientDrawable drawable;
            if (useGradient && gradient != null) {
                // mutate() keeps radius and stroke changes from reaching drawables that share its
                // state. It returns the gradient itself, so every build reuses that one object.
                drawable = (GradientDrawable) gradient.mutate();
            } else {
                drawable = new GradientDrawable();
                drawable.setColor(fill);
            }
            if (radius > 0) {
                drawable.setCornerRadius(radius);
            } else {
                // Radii come in x,y pairs, clockwise from the top left: top left, top right,
                // bottom right, bottom left. All zero gives square corners.
                drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
            }
            if (strokeWidth > 0) {
                // The stroke width is rounded to whole pixels, so 2.5 becomes 3.
                drawable.setStroke(Math.round(strokeWidth), strokeColor);
            }
            return drawable;
        }
    }
}
