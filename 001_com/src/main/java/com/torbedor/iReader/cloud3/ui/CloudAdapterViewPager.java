package com.torbedor.iReader.cloud3.ui;

import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.local.filelocal.LocalBookAdapterViewPager;

import java.util.List;

/** The cloud shelf's pages: page 0 the books, page 1 the albums; the views are built by the fragment. */
public class CloudAdapterViewPager extends LocalBookAdapterViewPager {

    public CloudAdapterViewPager(List<View> pageViews) {
        super(pageViews);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position other than 1 gets the book tab title.
        return APP.getString(position == 1 ? R.string.cloud_tab_album : R.string.cloud_tab_book);
    }
}
