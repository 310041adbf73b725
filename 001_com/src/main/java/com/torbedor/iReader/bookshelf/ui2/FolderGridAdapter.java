/*
 * Supplies grid cells for picking a folder. Each cell is a folder view showing up to four book
 * covers and a book count read from the database. When hasAllEntry is true, position 0 is an extra
 * entry for books without a category and every folder position shifts down by one; otherwise
 * positions map straight to FolderDataSource indexes. Each getView call opens a fresh cursor for
 * its cell, builds at most four BookShelfBook holders from it, fills the cover slots and closes
 * the cursor before returning, so nothing is kept between calls.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.FolderDataSource;
import com.torbedor.iReader.bookshelf.ui.FolderInfo;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

public class FolderGridAdapter extends BookListNameDialog implements NoteCallback {

    private Context context;
    /**
     * Built from the constructor's cursor; it supplies the folder count and the FolderInfo for
     * each index.
     */
    private FolderDataSource folderData;
    /**
     * When true, the count and positions include a leading entry for books without a category.
     */
    private boolean hasAllEntry;

    public FolderGridAdapter(Context context, ViewGridMoveToFolder viewGridMoveToFolder, Cursor cursor, boolean hasAllEntry) {
        this.context = context;
        this.folderData = new FolderDataSource(context, cursor);
        this.hasAllEntry = hasAllEntry;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        // Example: three folders give 4 cells with the extra entry and 3 without.
        return this.hasAllEntry ? this.folderData.getFolderCount() + 1 : this.folderData.getFolderCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public boolean isItemEnabled(int i) {
        // Cells report themselves as neither enabled nor selectable.
        return false;
    }

    @Override
    public boolean isItemSelectable(int i) {
        return false;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Stays null only if the query returns null, in which case the cell shows no books.
        Cursor cursor = null;
        BookImageFolderView bookImageFolderView;
        // A recycled cell is reused when given; either way it is reset and its books cleared
        // below, so no covers from an earlier position remain.
        if (view == null) {
            bookImageFolderView = (BookImageFolderView) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_grid_folder_item_new, null);
        } else {
            bookImageFolderView = (BookImageFolderView) view;
        }
        bookImageFolderView.resetView();
        bookImageFolderView.clearBooks();
        bookImageFolderView.setFolderMode(true);
        BookShelfBook bookShelfBook;
        // Every position except 0 takes the folder branch when the extra entry exists; e.g. with
        // hasAllEntry, position 3 reads folder index 2.
        if (!this.hasAllEntry || i != 0) {
            int folderIndex;
            if (this.hasAllEntry) {
                folderIndex = i - 1;
            } else {
                folderIndex = i;
            }
            FolderInfo folderInfo = this.folderData.getFolder(folderIndex);
            bookImageFolderView.setFolderName(folderInfo.name);
            cursor = DBAdapter.getInstance().queryShelfItemBooks(folderInfo.name, null, null);
            bookImageFolderView.setTitle(new BookShelfManager(), folderInfo.name);
        } else {
            // The extra entry lists books without a category under the all-categories name and a
            // without-category title.
            Cursor queryAllBookWithoutCategory = DBAdapter.getInstance().queryAllBookWithoutCategory();
            bookImageFolderView.setFolderName(APP.getString(R.string.bksh_all_class));
            bookImageFolderView.setTitle(new BookShelfManager(), this.context.getResources().getString(R.string.bookshelf__general__without_category));
            cursor = queryAllBookWithoutCategory;
        }
        if (cursor != null) {
            // The row total is read before iterating, so the count text reports every book in the
            // folder even though at most four covers are drawn.
            int count = cursor.getCount();
            // Four cover slots, each taking the next row; once rows run out, the remaining steps
            // only post an invalidate.
            for (int coverIndex = 0; coverIndex < 4; coverIndex++) {
                if (cursor.moveToNext()) {
                    bookShelfBook = DBAdapter.getInstance().creatHolder(cursor);
                    if (bookShelfBook != null) {
                        // For bookType 5 the resource fields come from the catalog row with the
                        // same id. A missing row leaves them as they were, and a lookup error is
                        // ignored, while the catalog cursor is still closed in finally.
                        if (bookShelfBook.bookType == 5) {
                            Cursor catalogCursor = null;
                            try {
                                catalogCursor = DBAdapter.getInstance().queryCatalogItemById(bookShelfBook.id);
                                if (catalogCursor.moveToFirst()) {
                                    bookShelfBook.resourceType = catalogCursor.getInt(catalogCursor.getColumnIndex("resource_type"));
                                    bookShelfBook.resourceName = catalogCursor.getString(catalogCursor.getColumnIndex("resource_name"));
                                    bookShelfBook.resourceId = catalogCursor.getInt(catalogCursor.getColumnIndex("resource_id"));
                                    bookShelfBook.resourceVersion = catalogCursor.getInt(catalogCursor.getColumnIndex("resource_version"));
                                }
                            } catch (Exception e) {
                            } finally {
                                Util.close(catalogCursor);
                            }
                        }
                        // Repeated for each book added, always with the same total taken from
                        // count.
                        bookImageFolderView.setCountText(new BookShelfManager(), "共" + count + "本");
                        // a type-12 book whose cover is the default cover path shows no cover path
                        if (bookShelfBook.bookType == 12 && PATH.getBookCoverPath(bookShelfBook.uuid).equals(bookShelfBook.bookAlias)) {
                            bookShelfBook.bookAlias = "";
                        }
                        bookImageFolderView.addBook(bookShelfBook);
                        // Every slot gets the default cover for the book's type as fallback,
                        // bookAlias as the cover path, and the top, locked and selected flags; the
                        // fourth flag is passed as false.
                        switch (coverIndex) {
                            case 0:
                                bookImageFolderView.setCover(this.context, coverIndex, BitmapUtil.getDefaultCover(bookShelfBook.bookType), bookShelfBook.bookAlias, bookShelfBook.isTop, false, bookShelfBook.isLocked, bookShelfBook.isSelected);
                                break;
                            case 1:
                                bookImageFolderView.setCover(this.context, coverIndex, BitmapUtil.getDefaultCover(bookShelfBook.bookType), bookShelfBook.bookAlias, bookShelfBook.isTop, false, bookShelfBook.isLocked, bookShelfBook.isSelected);
                                break;
                            case 2:
                                bookImageFolderView.setCover(this.context, coverIndex, BitmapUtil.getDefaultCover(bookShelfBook.bookType), bookShelfBook.bookAlias, bookShelfBook.isTop, false, bookShelfBook.isLocked, bookShelfBook.isSelected);
                                break;
                            case 3:
                                bookImageFolderView.setCover(this.context, coverIndex, BitmapUtil.getDefaultCover(bookShelfBook.bookType), bookShelfBook.bookAlias, bookShelfBook.isTop, false, bookShelfBook.isLocked, bookShelfBook.isSelected);
                                break;
                        }
                    }
                } else {
                    bookImageFolderView.postInvalidate();
                }
            }
        }
        if (cursor != null) {
            // Each call opens its own cursor, so it is released here before the view is returned.
            cursor.close();
        }
        return bookImageFolderView;
    }

    /**
     * Checking has no effect because cells are not selectable.
     */
    @Override
    public void setItemChecked(int i, boolean checked) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // A null observer is skipped instead of being passed to the superclass.
        if (dataSetObserver != null) {
            super.unregisterDataSetObserver(dataSetObserver);
        }
    }
}
