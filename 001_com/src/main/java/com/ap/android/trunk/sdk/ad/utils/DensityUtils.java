package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Size helpers of the AP ad views.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    /**
     * Rounds half up for non-negative dp: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width and height of a local video file; {0, 0} when it cannot be read.
     */
    public static int[] getVideoSize(String path) {
        int[] size = new int[]{0, 0};
        if (path == null) {
            return size;
        }
        // Any failure here is swallowed, including a non-numeric value; a bad height after a
        // parsed width returns {width, 0}.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            size[0] = width == null ? 0 : Integer.parseInt(width);
            size[1] = height == null ? 0 : Integer.parseInt(height);
        } catch (Exception ignored) {
        } finally {
            try {
                // Runs whether or not reading worked; a failure to release is ignored too.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return size;
    }
}
