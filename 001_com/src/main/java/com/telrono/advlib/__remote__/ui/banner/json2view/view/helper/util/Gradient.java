package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the gradient of a JSON style from its attributes: the colors ("#FF0000-#0000FF"), the
 * type ("linear", "radial", "sweep" or 0 to 2), the orientation ("left_right", "top_bottom", ...)
 * and the radius of a radial gradient.
 */
public final class Gradient {
    private final Context context;
    private String colors;
    private String type;
    private String orientation;
    private String radius;

    private Gradient(Context context) {
        this.context = context;
    }

    public static Gradient builder(Context context) {
        return new Gradient(context);
    }

    public Gradient colors(String colors) {
        this.colors = colors;
        return this;
    }

    public Gradient gradientType(String type) {
        this.type = type;
        return this;
    }

    public Gradient orientation(String orientation) {
        this.orientation = orientation;
        return this;
    }

    public Gradient gradientRadius(String radius) {
        this.radius = radius;
        return this;
    }

    /** The gradient, or null when the style gives fewer than two valid colors. */
    public GradientDrawable buildGradientDrawable() {
        if (TextUtils.isEmpty(colors)) {
            return null;
        }
        List<Integer> parsed = new ArrayList<>();
        // Blank pieces and names Color.parseColor rejects are skipped, so "#FF0000,,bad,#0000FF"
        // still gives two colors.
        for (String c : colors.split("[-,]")) {
            try {
                if (!TextUtils.isEmpty(c.trim())) {
                    parsed.add(Color.parseColor(c.trim()));
                }
            } catch (IllegalArgumentException ignored) {
                // an invalid color is left out
            }
        }
        // A gradient needs at least two colors to blend between.
        if (parsed.size() < 2) {
            return null;
        }
        int[] values = new int[parsed.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = parsed.get(i);
        }
        // The orientation affects only a linear gradient.
        GradientDrawable drawable = new GradientDrawable(toOrientation(orientation), values);
        int gradientType = toType(type);
        drawable.setGradientType(gradientType);
        // The radius counts only for a radial gradient. It is converted from the style's dimension
        // string to pixels.
        if (gradientType == GradientDrawable.RADIAL_GRADIENT && !TextUtils.isEmpty(radius)) {
            drawable.setGradientRadius(DimenUtils.stringToPx(context, radius));
        }
        return drawable;
    }

    private static int toType(String type) {
        // Accepts the name or the number. Anything else, null included, gives a linear gradient.
        if ("radial".equals(type) || "1".equals(type)) {
            return GradientDrawable.RADIAL_GRADIENT;
        }
        if ("sweep".equals(type) || "2".equals(type)) {
            return GradientDrawable.SWEEP_GRADIENT;
        }
        return GradientDrawable.LINEAR_GRADIENT;
    }

    private static GradientDrawable.Orientation toOrientation(String orientation) {
        // null and unknown names both give left to right.
        if (orientation == null) {
            return GradientDrawable.Orientation.LEFT_RIGHT;
        }
        switch (orientation) {
            case "top_bottom":
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case "bottom_top":
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case "right_left":
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case "tl_br":
                return GradientDrawable.Orientation.TL_BR;
            case "br_tl":
                return GradientDrawable.Orientation.BR_TL;
            case "tr_bl":
                return GradientDrawable.Orientation.TR_BL;
            case "bl_tr":
                return GradientDrawable.Orientation.BL_TR;
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }
}
