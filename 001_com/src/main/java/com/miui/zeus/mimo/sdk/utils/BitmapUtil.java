package com.miui.zeus.mimo.sdk.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.List;

/** The orientation of local images, read from their bounds: 0 landscape, 1 portrait, -1 unknown. */
public final class BitmapUtil {
    public static final int ORIENTATION_UNKNOWN = -1;
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    private BitmapUtil() {
    }

    public static int getImageOrientation(String path) {
        if (TextUtils.isEmpty(path)) {
            return ORIENTATION_UNKNOWN;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read and no pixels are decoded, so a large file costs no bitmap
        // memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves the sizes non-positive, which counts as unknown.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return ORIENTATION_UNKNOWN;
        }
        // A square image counts as portrait: 500x500 gives 1.
        return options.outWidth > options.outHeight ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
    }

    /** The orientation of the first image that can be read. */
    public static int getImagesOrientation(List<String> paths) {
        if (paths != null) {
            // Unreadable entries are skipped; a null list, or one with no readable image, gives
            // -1.
            for (String path : paths) {
                int orientation = getImageOrientation(path);
                if (orientation != ORIENTATION_UNKNOWN) {
                    return orientation;
                }
            }
        }
        return ORIENTATION_UNKNOWN;
    }
}
