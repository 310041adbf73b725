package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of choices in a dialog at the bottom of the screen. The map gives each row's id (passed
 * to the item click listener as id) and text, in the map's order. updateView marks the tapped row.
 */
public class ListDialogHelper {

    private final Context mContext;
    private final List<Integer> mIds = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    /**
     * -1 means no row is marked.
     */
    private int mSelected = -1;
    private ZYDialog mDialog;
    private ItemAdapter mAdapter;

    /**
     * Rows follow the map's iteration order, which for a HashMap is not insertion order. Ids and
     * titles stay at matching positions in two lists, copied once, so later map changes are not
     * seen. A null map gives an empty list.
     */
    public ListDialogHelper(Context context, Map<Integer, String> items) {
        mContext = context;
        if (items != null) {
            for (Map.Entry<Integer, String> entry : items.entrySet()) {
                mIds.add(entry.getKey());
                mTitles.add(entry.getValue());
            }
        }
    }

    public ZYDialog buildDialogSys(Context context, OnZYItemClickListener listener) {
        return buildDialogSys(context, listener, null);
    }

    public ZYDialog buildDialogSys(Context context, OnZYItemClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        // A null context falls back to the one given to the constructor.
        Context ctx = context != null ? context : mContext;
        ListView listView = new ListView(ctx);
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        // Each build makes a new adapter; updateView refreshes only the latest.
        mAdapter = new ItemAdapter();
        listView.setAdapter(mAdapter);
        // The tag makes ZYDialog pass this list's item clicks to the listener.
        ZYDialog.setTagOnZYItemClick(listView);
        mDialog = ZYDialog.newDialog(ctx)
                .setGravity(Gravity.BOTTOM)
                .setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setContent(listView)
                .setOnZYItemClickListener(listener)
                .setOnDismissListener(dismissListener)
                .create();
        return mDialog;
    }

    /** Marks the row at this position as chosen. */
    public void updateView(int position) {
        // A position in the list, not a row id.
        mSelected = position;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void tryDimissAlertDialog() {
        // No-op if no dialog was built or it is not showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return mTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The map key, widened to long; the item click listener receives it as id.
            return mIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView may carry another row's text and colour, so every property is
            // set again on each call.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setText(mTitles.get(position));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            view.setMinHeight(Util.dipToPixel(parent.getContext(), 52));
            // The marked row uses the theme colour and the others the primary text colour.
            view.setTextColor(APP.getResources().getColor(position == mSelected
                    ? R.color.theme_color_font : R.color.color_common_text_primary));
            return view;
        }
    }
}
