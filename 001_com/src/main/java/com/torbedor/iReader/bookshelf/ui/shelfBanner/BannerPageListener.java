/*
 * Callbacks that BannerSnapController forwards: each page index within the real item count, plus
 * the banner RecyclerView's own scroll events.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import androidx.recyclerview.widget.RecyclerView;

public interface BannerPageListener {

    void onPageSelected(int position);

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

}
