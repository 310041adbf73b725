package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the shelf's folder pages (bookshelf_folder_only). The shelf fragment attached here is
 * handed to every folder grid the pager holds, so the grids can ask it whether touches are
 * intercepted and switch it into edit mode.
 */
public class FolderViewPager extends ViewPager {

    private BaseFAVFragment favFragment;

    public FolderViewPager(Context context) {
        super(context);
    }

    public FolderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachFragment(BaseFAVFragment fragment) {
        favFragment = fragment;
        // Grids already in the pager get the fragment now, and later ones get it in onViewAdded,
        // so attaching and adding may happen in either order.
        for (int i = 0; i < getChildCount(); i++) {
            bindFragment(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A grid added before attachFragment gets null here and the fragment once it is attached.
        bindFragment(child);
    }

    private void bindFragment(View child) {
        if (child instanceof AbsViewGridBookShelf) {
            ((AbsViewGridBookShelf) child).setFavFragment(favFragment);
        }
    }
}
