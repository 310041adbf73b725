package com.torbedor.app.image.api

import android.graphics.drawable.Drawable

/** Told how a load into it goes: started (with the placeholder), done, or failed. */
interface IImageTarget {
    fun onLoadStart(placeholder: Drawable?)

    /**
     * resource is never null; the placeholder and error drawable may be.
     */
    fun onLoadSuccess(resource: Drawable)

    fun onLoadError(errorDrawable: Drawable?)
}
