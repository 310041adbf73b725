package com.evvolin.ssp.ad.widget;

/** A view whose content follows the size its template layout gives it. */
public interface SizedView {
    void updateSize(int width, int height);
}
