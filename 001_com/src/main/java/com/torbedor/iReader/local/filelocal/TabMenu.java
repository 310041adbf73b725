package com.torbedor.iReader.local.filelocal;

import android.content.Context;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * The page switch of the local book screen: the book index (page 0) and the directory browser
 * (page 1); the page shown now is marked.
 */
public class TabMenu {

    public interface TabSwitchListener {
        void onFileTabSelected();

        void onIndexTabSelected();
    }

    private final FilterPopupMenu menu;
    private TabSwitchListener listener;

    /** @param current 0 the index page, 1 the directory page */
    public TabMenu(Context context, int current) {
        // The mark uses this index: 0 for the index page, 1 for the directory page.
        menu = new FilterPopupMenu(context, current);
        // The first string reports the index tab and the second the file tab. Reordering them
        // swaps the pages.
        menu.setItems(new String[]{APP.getString(R.string.local_book_bar_menu_right),
                APP.getString(R.string.local_book_bar_menu_left)});
        menu.setOnItemClickListener(new FilterPopupMenu.OnItemClickListener() {
            @Override
            public void onFirstItemClick() {
                if (listener != null) {
                    listener.onIndexTabSelected();
                }
            }

            @Override
            public void onSecondItemClick() {
                if (listener != null) {
                    listener.onFileTabSelected();
                }
            }

            // Only two choices exist; the third and fourth report nothing.
            @Override
            public void onThirdItemClick() {
            }

            @Override
            public void onFourthItemClick() {
            }
        });
    }

    public void setListener(TabSwitchListener listener) {
        this.listener = listener;
    }

    public View getRootView() {
        return menu.getContentView();
    }
}
