/*
 * Callback for one screenshot download: on success it puts the bitmap in the ImageView given at
 * construction, and on failure it leaves the view blank without logging.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ap.android.trunk.sdk.core.utils.BitmapLoader;

final class ScreenshotLoadListener implements BitmapLoader.Callback {

    final APADDebugRunActivity activity;
    final ImageView imageView;

    ScreenshotLoadListener(APADDebugRunActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onLoadFailed() {
    }

    @Override
    public final void onLoaded(Bitmap bitmap) {
        // Shows the downloaded screenshot in the native ad's layout.
        imageView.setImageBitmap(bitmap);
    }
}
