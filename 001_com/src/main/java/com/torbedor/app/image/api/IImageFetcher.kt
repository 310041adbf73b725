package com.torbedor.app.image.api

import android.view.View
import android.widget.ImageView
import com.torbedor.app.image.GlideImageFetcher
import com.torbedor.router.api.Router

/** Starts a load of key into view, with the options the builder block sets. */
interface IImageFetcher {
    fun fetch(view: View, key: Any?, builder: (IImageBuilder.() -> Unit))
}

/** Loads the picture at url (or any other key the loader takes) into this view. */
fun ImageView.loadImage(url: Any?, builder: (IImageBuilder.() -> Unit) = {}) {
    // The router's fetcher when one is registered, else a new GlideImageFetcher on every call.
    val fetcher = Router.getInstance().getProvider<IImageFetcher>("/main/image/fetcher") ?: GlideImageFetcher()
    fetcher.fetch(this, url, builder)
}
