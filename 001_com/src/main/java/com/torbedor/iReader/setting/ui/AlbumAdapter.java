package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The books set to buy the next chapter automatically (SubscribeManager.getAutoOrderBooks: objects
 * with "BookId" and "BookName"), one row each: the name and a switch that turns the auto-buy off
 * or on again for that book.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Context mContext;
    private final JSONArray mBooks;

    public AlbumAdapter(Context context, JSONArray books) {
        mContext = context;
        // A null list is shown as an empty one.
        mBooks = books == null ? new JSONArray() : books;
    }

    @Override
    public int getCount() {
        return mBooks.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mBooks.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        JSONObject book = getItem(position);
        // A row that is not an object uses its position; a missing BookId gives 0.
        return book == null ? position : book.optInt("BookId");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Util.dipToPixel(mContext, 20);
            row.setPadding(padding, 0, padding, 0);
            row.setMinimumHeight(Util.dipToPixel(mContext, 56));
            holder = new Holder();
            holder.name = new TextView(mContext);
            holder.name.setTextSize(16);
            holder.name.setSingleLine(true);
            // Zero width with weight 1 lets the name take the rest of the row, and the switch
            // keeps its own width.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.autoBuy = new Switch(mContext);
            row.addView(holder.autoBuy, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        JSONObject book = getItem(position);
        final int bookId = book == null ? 0 : book.optInt("BookId");
        holder.name.setText(book == null ? "" : book.optString("BookName"));
        // Cleared before setChecked, so binding a reused row does not call updateAutoOrder with
        // the state of the book the row showed before.
        holder.autoBuy.setOnCheckedChangeListener(null);
        // The switch shows SubscribeManager's current state; turning a book off leaves it in the
        // list with its switch off.
        holder.autoBuy.setChecked(SubscribeManager.isAutoOrder(bookId));
        holder.autoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SubscribeManager.updateAutoOrder(bookId, isChecked);
            }
        });
        return convertView;
    }

    private static class Holder {
        TextView name;
        Switch autoBuy;
    }
}
