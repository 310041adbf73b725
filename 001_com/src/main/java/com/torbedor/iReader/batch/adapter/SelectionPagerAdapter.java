/*
 * Splits a list of DownloadData across pager tabs: page 0 holds every item and each later page
 * holds a run of up to PAGE_SIZE items. setData must run before pages are built, since it stores
 * the list and computes pageCount. createFragment gives each SelectionItemFragment a bundle with
 * its page index and item slice, and refreshPage asks an already created page's list to redraw.
 */
package com.torbedor.iReader.batch.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.SelectionItemFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectionPagerAdapter<T extends DownloadData> extends FragmentPagerAdapter {

    private static final int PAGE_SIZE = 30;

    private int startIndex;
    private int pageCount;

    private List<T> items;

    public SelectionPagerAdapter(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Page n from 1 up covers items (n-1)*30 up to min(n*30, size)-1, e.g. with 65 items page 3
     * gets indices 60 to 64.
     */
    private Bundle buildPageArguments(int pageIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", pageIndex);
        ArrayList<T> params;
        if (pageIndex == 0) {
            // Page 0 gets the whole list object unsliced, and the cast requires setData to have
            // been given an ArrayList.
            params = (ArrayList<T>) items;//绑定所有
        } else {
            params = new ArrayList<>();
            int lastIndex = Math.min(pageIndex * PAGE_SIZE, items.size());
            for (int i = (pageIndex - 1) * PAGE_SIZE; i < lastIndex; i++) {
                params.add(items.get(i));
            }
        }
        bundle.putSerializable("chapterList", params);
        return bundle;
    }

    public void setData(List<T> data) {
        items = data;
        // For example, 65 items give 65/30 + 1 + 1 = 4 pages (all, 1-30, 31-60, 61-65), 60 items
        // give 3, and 30 or fewer give only the all page.
        int itemCount = items != null ? items.size() : 0;
        // first page shows all items, the rest are chunks of PAGE_SIZE
        pageCount = itemCount > PAGE_SIZE ? itemCount / PAGE_SIZE + 1 + (itemCount % PAGE_SIZE != 0 ? 1 : 0) : 1;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return APP.getString(R.string.selections_all);
        }
        // Titles are 1-based, e.g. position 3 with 65 items gives surplus 90, start 61 and end 65,
        // so "61-65"; with 61 items start and end are both 61, so "61".
        int surplus = position * PAGE_SIZE;
        int startIndex = surplus - PAGE_SIZE + 1;
        int endIndex = Math.min(items == null ? 0 : items.size(), surplus);
        return startIndex == endIndex ? String.valueOf(startIndex) : (startIndex + "-" + endIndex);//以最小章节站位
    }

    @Override
    public BaseFragment createFragment(int pos) {
        SelectionItemFragment fragment = new SelectionItemFragment();
        fragment.setArguments(buildPageArguments(pos));
        return fragment;
    }

    /**
     * Only a created page whose root view is a ListView is redrawn; any other page is left
     * unchanged.
     */
    public void refreshPage(int position) {
        if (fragments.get(position) != null && fragments.get(position).getFragment() != null
                && fragments.get(position).getFragment().getView() != null) {
            View pageView = fragments.get(position).getFragment().getView();
            if (pageView instanceof ListView) {
                BaseAdapter adapter = (BaseAdapter) ((ListView) pageView).getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }


}
