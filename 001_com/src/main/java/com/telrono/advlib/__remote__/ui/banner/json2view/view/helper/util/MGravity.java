package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util;

import android.view.Gravity;

/**
 * Turns a JSON style's gravity ("center", "left|center_vertical", ...) into {@link Gravity} flags.
 */
public final class MGravity {
    private MGravity() {
    }

    /** Unknown names are left out; nothing known gives Gravity.NO_GRAVITY. */
    public static int getGravityInt(String gravity) {
        int result = Gravity.NO_GRAVITY;
        if (gravity == null) {
            return result;
        }
        // Parts are split on "|" and ORed together, so "left|center_vertical" gives START |
        // CENTER_VERTICAL.
        for (String part : gravity.split("\\|")) {
            switch (part.trim()) {
                case "center":
                    result |= Gravity.CENTER;
                    break;
                case "center_vertical":
                    result |= Gravity.CENTER_VERTICAL;
                    break;
                case "center_horizontal":
                    result |= Gravity.CENTER_HORIZONTAL;
                    break;
                // left and right map to START and END, so they flip in right-to-left layouts.
                case "left":
                case "start":
                    result |= Gravity.START;
                    break;
                case "right":
                case "end":
                    result |= Gravity.END;
                    break;
                case "top":
                    result |= Gravity.TOP;
                    break;
                case "bottom":
                    result |= Gravity.BOTTOM;
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
