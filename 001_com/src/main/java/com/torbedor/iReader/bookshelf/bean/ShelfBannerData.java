package com.torbedor.iReader.bookshelf.bean;

import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

import java.util.ArrayList;
import java.util.List;

/**
 * The book banners loaded for the shelf header and the one currently shown. Banners rotate:
 * nextBanner() moves to the following one and wraps after the last.
 */
public class ShelfBannerData {
    public List<ShelfBanner> banners = new ArrayList<>();
    private int current;

    /** Keeps the book banners of the list; a null list clears them. */
    public void setBanners(List<IMultiData> data) {
        // Items that are not ShelfBanner are dropped, and the position restarts at the first
        // banner.
        List<ShelfBanner> list = new ArrayList<>();
        if (data != null) {
            for (IMultiData item : data) {
                if (item instanceof ShelfBanner) {
                    list.add((ShelfBanner) item);
                }
            }
        }
        banners = list;
        current = 0;
    }

    public ShelfBanner currentBanner() {
        if (banners.isEmpty()) {
            return null;
        }
        // banners is public and can be replaced directly, so a position past the end goes back to
        // 0.
        if (current >= banners.size()) {
            current = 0;
        }
        return banners.get(current);
    }

    public ShelfBanner nextBanner() {
        if (banners.isEmpty()) {
            return null;
        }
        // With 3 banners, the position goes 0, 1, 2, 0.
        current = (current + 1) % banners.size();
        return banners.get(current);
    }
}
