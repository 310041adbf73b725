package com.torbedor.iReader.local.filelocal;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The two pages of the local book screen: the book index and the directory browser. Pages are the
 * given views, added to the pager as they are (the cloud shelf's adapter adds titles).
 */
public class LocalBookAdapterViewPager extends PagerAdapter {

    private final List<View> pageViews;

    public LocalBookAdapterViewPager(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its view, so identity decides.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        // A view the pager still holds is not added again. Adding a view that already has a parent
        // throws IllegalStateException.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removed view stays in the list and is added back when the page returns.
        container.removeView((View) object);
    }
}
