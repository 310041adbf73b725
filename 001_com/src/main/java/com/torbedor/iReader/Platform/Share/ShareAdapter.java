package com.torbedor.iReader.Platform.Share;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share card pages. With more than one page the pager loops: positions run far in both
 * directions and position % size picks the page, which is why the dialogs take the current item
 * modulo the page count.
 */
public class ShareAdapter extends PagerAdapter {

    private static final int LOOPS = 1000;

    private final List<View> pages;

    /** How many live pager positions currently show each page view. */
    private final Map<View, Integer> uses = new HashMap<>();

    public ShareAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        if (pages == null) {
            return 0;
        }
        return pages.size() > 1 ? pages.size() * LOOPS : pages.size();
    }

    /** The first position of the middle loop, where a looping pager starts. */
    public int getStartPosition() {
        return pages == null || pages.size() <= 1 ? 0 : pages.size() * (LOOPS / 2);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position % pages.size());
        Integer count = uses.get(page);
        uses.put(page, count == null ? 1 : count + 1);
        ViewGroup parent = (ViewGroup) page.getParent();
        if (parent != null) {
            parent.removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        Integer count = uses.get(page);
        if (count != null && count > 1) {
            uses.put(page, count - 1);
            return;
        }
        uses.remove(page);
        if (page.getParent() == container) {
            container.removeView(page);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
