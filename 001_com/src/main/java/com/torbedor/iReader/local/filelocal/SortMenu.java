package com.torbedor.iReader.local.filelocal;

import android.content.Context;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * The sort choice of the local book lists: by time, name or size (sort modes 1, 2 and 3, shown at
 * 0, 1 and 2); the current one is marked.
 */
public class SortMenu {

    public interface SortListener {
        void onSortByTime();

        void onSortBySize();

        void onSortByName();
    }

    private final FilterPopupMenu menu;
    private SortListener listener;

    /** @param selected the current sort mode minus one */
    public SortMenu(Context context, int selected) {
        // The position is the sort mode minus one: time 0, name 1, size 2.
        menu = new FilterPopupMenu(context, selected);
        // The order of these strings must match the callbacks below. Name is second here, though
        // it is last in SortListener.
        menu.setItems(new String[]{APP.getString(R.string.menu_sort_time), APP.getString(R.string.menu_sort_name),
                APP.getString(R.string.menu_sort_size)});
        menu.setOnItemClickListener(new FilterPopupMenu.OnItemClickListener() {
            @Override
            public void onFirstItemClick() {
                // Taps before setListener are dropped. A tap does not move the mark.
                if (listener != null) {
                    listener.onSortByTime();
                }
            }

            @Override
            public void onSecondItemClick() {
                if (listener != null) {
                    listener.onSortByName();
                }
            }

            @Override
            public void onThirdItemClick() {
                if (listener != null) {
                    listener.onSortBySize();
                }
            }

            // There is no fourth choice.
            @Override
            public void onFourthItemClick() {
            }
        });
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    public View getRootView() {
        return menu.getContentView();
    }
}
