package com.torbedor.iReader.online.ui.booklist;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * The shelf folders a book list can be made from, one row each; a tap creates the list from the
 * folder (FolderItemClickListener). A row whose create failed shows the server's message under
 * the name, and the next tap offers a rename.
 */
class FolderListAdapter extends BaseAdapter {

    final ActivityBookListCreater creater;

    /**
     * folderItems is made non-null here so getView can loop over it without a check.
     */
    FolderListAdapter(ActivityBookListCreater creater) {
        this.creater = creater;
        if (creater.folderItems == null) {
            creater.folderItems = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // No classifies array means no rows.
        return creater.classifies == null ? 0 : creater.classifies.length;
    }

    @Override
    public Object getItem(int position) {
        // Only valid while classifies is non-null and position is below getCount.
        return creater.classifies[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView nameView;
        TextView promptView;
        // A recycled LinearLayout is taken to be a row built below, with the name as child 0 and
        // the prompt as child 1.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            nameView = (TextView) row.getChildAt(0);
            promptView = (TextView) row.getChildAt(1);
        } else {
            row = new LinearLayout(creater);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Util.dipToPixel2(creater, 16);
            // Vertical padding is half the side padding: 16dp on the sides, 8dp top and bottom.
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setMinimumHeight(Util.dipToPixel2(creater, 48));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            nameView = new TextView(creater);
            nameView.setTextSize(15);
            nameView.setTextColor(creater.getResources().getColor(R.color.color_common_text_primary));
            promptView = new TextView(creater);
            promptView.setTextSize(12);
            promptView.setTextColor(Color.RED);
            row.addView(nameView);
            row.addView(promptView);
        }
        String name = (String) getItem(position);
        nameView.setText(name);
        String prompt = null;
        // The first FolderItem with this position supplies the prompt; its name field holds the
        // message, not the folder name.
        for (ActivityBookListCreater.FolderItem item : creater.folderItems) {
            if (item.position == position) {
                prompt = item.name;
                break;
            }
        }
        promptView.setText(prompt);
        // Rows with no matching FolderItem hide the prompt, which also clears a message left on a
        // recycled row.
        promptView.setVisibility(prompt == null ? View.GONE : View.VISIBLE);
        row.setTag(name);
        // A new listener on every bind, so a recycled row acts on its current position.
        row.setOnClickListener(new FolderItemClickListener(this, position));
        return row;
    }
}
