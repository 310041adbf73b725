/*
 * Registers the image fetcher and the image builder with the shared Router, binding each path to
 * its class and to its class name, in the same paired pattern as the other router mapping.
 */
package com.torbedor.router.stub;

import com.torbedor.app.image.GlideImageBuilder;
import com.torbedor.app.image.GlideImageFetcher;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.Router;

public class TorbedorRouterMapping_image implements IBinder {
    @Override
    public void map() {
        Router.getInstance().addProvider("/main/image/fetcher", GlideImageFetcher.class);
        Router.getInstance().addPath("/main/image/fetcher", GlideImageFetcher.class.getName());
        Router.getInstance().addProvider("/main/image/builder", GlideImageBuilder.class);
        Router.getInstance().addPath("/main/image/builder", GlideImageBuilder.class.getName());
    }
}
