package com.galtedor.adsdk.ext.callback;

/** Told when an adapter's image has been put into its view. */
public interface ImageLoadListener {
    /**
     * In executeImageLoadAutoFitTask this is called only on success, never after a failed load.
     */
    void onLoaded();
}
