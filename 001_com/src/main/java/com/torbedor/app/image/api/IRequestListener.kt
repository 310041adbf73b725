package com.torbedor.app.image.api

/** Hears the end of a load: the model asked for, and the resource with where it came from, or the error. */
interface IRequestListener {
    /**
     * model is the key the load was started with.
     */
    fun onLoadSuccess(model: Any?, resource: Any?, source: ImageSource, isFirstResource: Boolean)

    fun onLoadError(model: Any?, isFirstResource: Boolean, e: Exception?)
}
