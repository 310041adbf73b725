package com.torbedor.iReader.cloud3.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

import java.util.List;

/** The cloud shelf's pages: page 0 the books, page 1 the albums; the views are built by the fragment. */
public class CloudAdapterViewPager extends PagerAdapter {

    private final List<View> pageViews;

    public CloudAdapterViewPager(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return APP.getString(position == 1 ? R.string.cloud_tab_album : R.string.cloud_tab_book);
    }
}
