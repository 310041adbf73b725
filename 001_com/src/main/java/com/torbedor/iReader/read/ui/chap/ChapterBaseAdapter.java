package com.torbedor.iReader.read.ui.chap;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chapter list adapters: the list of chapter items and the text color of the rows.
 */
public abstract class ChapterBaseAdapter extends BaseAdapter {
    protected final LayoutInflater mInflater;
    protected List mList;
    protected int mDefaultColor;

    public ChapterBaseAdapter(List list, int defaultColor) {
        // The application context, so the inflater does not hold on to an activity.
        mInflater = LayoutInflater.from(APP.getAppContext());
        // Never null: a null list is replaced by an empty one.
        mList = list == null ? new ArrayList() : list;
        mDefaultColor = defaultColor;
    }

    public List getData() {
        return mList;
    }

    /**
     * Same live list as getData, not a copy.
     */
    public List getDataList() {
        return mList;
    }

    /**
     * Does not notify; callers must call notifyDataSetChanged to redraw.
     */
    public void setData(List list) {
        mList = list == null ? new ArrayList() : list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
