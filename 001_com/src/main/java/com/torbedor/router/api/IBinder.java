package com.torbedor.router.api;

/** The routes of one module (TorbedorRouterMapping_[module]): map() registers them. */
public interface IBinder {
    /**
     * Router.init calls it once, on an instance made with the no-argument constructor.
     */
    void map();
}
