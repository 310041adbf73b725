package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base of the shelf banner. With more than one real page it loops: the strip reports a
 * practically endless count and BannerSnapController keeps the position around its initial one,
 * reducing positions modulo getRealCount().
 */
public abstract class BaseBannerPageAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The number of real pages. */
    public abstract int getRealCount();

    public boolean isLoop() {
        return getRealCount() > 1;
    }

    @Override
    public int getItemCount() {
        // Two or more pages report Integer.MAX_VALUE to loop; zero or one page reports the real
        // count, so a single page never scrolls.
        return isLoop() ? Integer.MAX_VALUE : getRealCount();
    }
}
