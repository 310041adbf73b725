package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter shared by the book list detail, reply and comment screens: it holds the rows,
 * the book list id and an inflater; subclasses bind the rows.
 */
public abstract class BaseBeanAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<T> items;
    /** Id of the book list the rows belong to. */
    public String mListId;

    /**
     * The given list is held as is, not copied, so the caller and the adapter share the same rows.
     */
    public BaseBeanAdapter(Context context, ArrayList<T> items, String listId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
        this.mListId = listId;
    }

    /** Adds a loaded page through {@link #appendItems}. */
    public void addData(ArrayList<T> data) {
        appendItems(data);
    }

    /** Appends the rows of {@code list}; subclasses may skip duplicates. */
    public void appendItems(ArrayList<T> list) {
        // A null or empty page changes nothing.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // Neither this nor setItems calls notifyDataSetChanged; the caller must.
        items.addAll(list);
    }

    /** Replaces all rows. */
    public void setItems(ArrayList<T> list) {
        // A null list is allowed and gives a count of 0.
        items = list;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /** Rebinds the rows after a configuration change (for example a new screen width). */
    public void updateConfiguration(Configuration newConfig) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows are added before it.
        return position;
    }
}
