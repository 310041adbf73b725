/*
 * Shows each folder name as one page of a ViewPager, with each page a ViewGridFolder listing that
 * folder's books. Page views are cached by position and reused. Each time a page is shown, it gets
 * the folder name and a new BookFolderAdapter over the books that BookshelfSyncManager returns for
 * that name. updateFolders swaps the list and empties the cache, and getItemPosition returns
 * POSITION_NONE. Together these make a notifyDataSetChanged after updateFolders rebuild every page
 * from the new list.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

import java.util.ArrayList;

public class FolderPagerAdapter extends PagerAdapter {
    private Context                     context;
    /**
     * When null the pager has no pages, because getCount returns 0.
     */
    private ArrayList<String>           folderNames = null;
    /**
     * Page views keyed by position; an entry stays until updateFolders clears the whole map.
     */
    private ArrayMap<Integer, ViewGridFolder> folderViews;
    private LayoutInflater              inflater;

    public FolderPagerAdapter(Context context, ArrayList<String> folderNames) {
        this.context = context;
        this.folderNames = folderNames;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        folderViews = new ArrayMap<>();
    }

    public void updateFolders(ArrayList<String> folderNames) {
        this.folderNames = folderNames;
        // Clearing the cache stops a view built for an old position from being reused for a
        // different folder.
        folderViews.clear();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return folderNames == null ? 0 : folderNames.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGridFolder folderView;
        if (folderViews.containsKey(position)) {
            folderView = folderViews.get(position);
            // A reused view may keep drag state from its last showing, so it is reset before
            // rebinding.
            folderView.resetDragState();
        } else {
            // Inflated without a parent, hence the lint suppression; container.addView below
            // attaches it.
            folderView = (ViewGridFolder) inflater.inflate(R.layout.grid_view_folder, null);
            folderViews.put(position, folderView);
        }
        folderView.setId(position);

        String folderName = folderNames.get(position);
        folderView.setFolderName(folderName);
        // A new adapter on every instantiation makes the page reflect the book list at the moment
        // it is shown.
        BookFolderAdapter folderAdapter = new BookFolderAdapter(APP.getAppContext(), BookshelfSyncManager.getInstance().getFolderBooks(folderName));
        folderView.setAdapter(folderAdapter);

        container.addView(folderView);
        return folderView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so the pager destroys and re-instantiates all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

}
