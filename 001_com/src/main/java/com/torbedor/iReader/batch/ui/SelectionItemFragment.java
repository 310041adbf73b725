package com.torbedor.iReader.batch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the selection page: its chapters ("chapterList" argument) with their check boxes. A
 * tap checks or unchecks a chapter (fixed ones, already downloaded, stay as they are); the
 * selection page is told through the "action_batch_download_check" action and counts again.
 */
public class SelectionItemFragment extends BaseFragment {

    private List<DownloadData> chapters = new ArrayList<>();
    private ChapterAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The argument replaces the empty list only when it is a List; otherwise the tab shows no
        // chapters. The cast assumes its elements are DownloadData.
        if (args != null && args.getSerializable("chapterList") instanceof List) {
            chapters = (List<DownloadData>) args.getSerializable("chapterList");
        }
        ListView listView = new ListView(getActivity());
        adapter = new ChapterAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadData chapter = chapters.get(position);
                // State 2 marks a fixed chapter. The tap is ignored and no broadcast is sent.
                if (chapter.getCheckedStatus() == 2) {
                    return;
                }
                // Only the states 0 and 1 are toggled between.
                chapter.setCheckStatus(chapter.getCheckedStatus() == 1 ? 0 : 1);
                adapter.notifyDataSetChanged();
                // The broadcast is sent after the change, so the selection page counts the new
                // state.
                ActionManager.sendBroadcast(new Intent("action_batch_download_check"));
            }
        });
        return listView;
    }

    private class ChapterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check keeps the count at 0 if chapters were ever set to null.
            return chapters == null ? 0 : chapters.size();
        }

        @Override
        public Object getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. getView relies on the check box being child 0
            // and the name being child 1.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
                row.setPadding(pad, pad / 2, pad, pad / 2);
                ThreeStateCheckBox checkBox = new ThreeStateCheckBox(parent.getContext());
                // The box takes no clicks of its own, so a tap reaches the list's item click.
                checkBox.setClickable(false);
                // The box is 32dp square, twice the 16dp padding.
                row.addView(checkBox, new LinearLayout.LayoutParams(pad * 2, pad * 2));
                TextView name = new TextView(parent.getContext());
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                name.setSingleLine(true);
                name.setEllipsize(TextUtils.TruncateAt.END);
                name.setPadding(pad, 0, 0, 0);
                row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            DownloadData chapter = chapters.get(position);
            ((ThreeStateCheckBox) row.getChildAt(0)).setCheckState(chapter.getCheckedStatus());
            TextView name = (TextView) row.getChildAt(1);
            name.setText(chapter.getChapterName());
            // Fixed chapters are greyed out by a lower alpha on the same colour.
            name.setTextColor(chapter.getCheckedStatus() == 2 ? 0x59222222 : 0xFF222222);
            return row;
        }
    }
}
