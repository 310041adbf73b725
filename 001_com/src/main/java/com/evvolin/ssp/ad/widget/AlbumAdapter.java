package com.evvolin.ssp.ad.widget;

/** A view of the album frame that takes the size its template layout gives it. */
public interface AlbumAdapter {
    void setSize(int width, int height);
}
