/*
 * Loads an image into a view by building a new GlideImageBuilder per call, setting the key,
 * running the caller's block on it, then targeting the view.
 */
package com.torbedor.app.image

import android.view.View
import com.torbedor.app.image.api.IImageBuilder
import com.torbedor.app.image.api.IImageFetcher
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider

@Module("image")
@Route(path = "/main/image/fetcher")
class GlideImageFetcher : IImageFetcher, IProvider {
    override fun fetch(view: View, key: Any?, builder: (IImageBuilder.() -> Unit)) {
        GlideImageBuilder().key(key).apply(builder).target(view)
    }
}
