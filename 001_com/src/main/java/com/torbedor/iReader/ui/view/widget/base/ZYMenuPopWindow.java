package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu popped up at a point (a long press on a list row): one row per menu item; a click
 * answers the item listener with the item's id as id, and closes the menu.
 */
public class ZYMenuPopWindow extends PopupWindow {

    private final List<MenuItem> mItems = new ArrayList<>();
    private AdapterView.OnItemClickListener mItemClickListener;
    private ListView mListView;
    private final MenuAdapter mAdapter = new MenuAdapter();

    public ZYMenuPopWindow(View contentView, int width, int height) {
        // Focusable, so the pop-up takes key events, back included.
        super(contentView, width, height, true);
        setOutsideTouchable(true);
        // A background is needed for outside touches to close the window; colour 0 keeps it
        // invisible.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setMenuItems(List<MenuItem> items) {
        mItems.clear();
        if (items != null) {
            for (MenuItem item : items) {
                // Null and non-VISIBLE items are dropped, so click positions count only the shown
                // rows.
                if (item != null && item.mVISIBLE == View.VISIBLE) {
                    mItems.add(item);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private void ensureContent(Context context) {
        if (mListView != null) {
            return;
        }
        // Built once, on the first show. It replaces the content view given to the constructor.
        mListView = new ListView(context);
        mListView.setBackgroundResource(R.drawable.pop_list_shadow);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before the listener runs, so the listener finds the menu already gone.
                dismiss();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(mListView);
    }

    /** Shows the menu over anchor's window at (x, y), placed by gravity. */
    public void show(View anchor, int gravity, int x, int y) {
        // Without a window token the anchor cannot host the pop-up, so the call does nothing.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        ensureContent(anchor.getContext());
        // Gravity 0 means top-left, so x and y count from the window's top-left corner.
        showAtLocation(anchor, gravity == 0 ? Gravity.TOP | Gravity.LEFT : gravity, x, y);
    }

    private final class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // This id reaches the click listener as its id argument.
            return mItems.get(position).mId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only TextView rows are ever created, so a reused row is restyled in full.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            MenuItem item = mItems.get(position);
            view.setText(item.mName);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int pad = Util.dipToPixel(parent.getContext(), 16);
            view.setPadding(pad, 0, pad, 0);
            view.setMinHeight(Util.dipToPixel(parent.getContext(), 44));
            view.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
            return view;
        }
    }
}
