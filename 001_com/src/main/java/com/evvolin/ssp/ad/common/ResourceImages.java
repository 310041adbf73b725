package com.evvolin.ssp.ad.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Images packed with the SDK (under assets/ in its jar, e.g. "ubix/ic_logo.png"). A missing image
 * gives null, and the view keeps no background.
 */
public final class ResourceImages {
    private ResourceImages() {
    }

    public static Drawable getImageDrawable(String path) {
        ClassLoader loader = ResourceImages.class.getClassLoader();
        if (loader == null || path == null) {
            return null;
        }
        try (InputStream in = loader.getResourceAsStream("assets/" + path)) {
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }
}
