package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The shelf banner's page strip: a horizontal RecyclerView that BannerSnapController snaps one page
 * at a time (the controller expects its LinearLayoutManager).
 */
public class BannerViewPager extends RecyclerView {

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set in every constructor, so the strip is horizontal and not reversed whether built in
        // code or inflated; BannerSnapController expects this manager.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
