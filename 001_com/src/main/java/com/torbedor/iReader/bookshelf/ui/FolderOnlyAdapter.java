package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.util.List;

/**
 * The folders (shelfitem rows of type 2) offered as targets for moving the chosen books, each shown
 * as a folder cover with up to four of its books. With showMoveToShelf, the first cell is the shelf
 * itself (key bksh_all_class), which takes the books out of their folders. Each cell's item key is
 * the target that ClassMoveTask moves the books to.
 */
public class FolderOnlyAdapter extends CursorAdapter {

    private final boolean showMoveToShelf;

    public FolderOnlyAdapter(Context context, ViewGridMoveToFolder gridView, Cursor cursor, boolean showMoveToShelf) {
        super(context, withRowId(cursor), false);
        this.showMoveToShelf = showMoveToShelf;
    }

    /** CursorAdapter keys its rows by an _id column; a shelfitem row is known by its shelfItemId. */
    private static Cursor withRowId(Cursor cursor) {
        return cursor == null ? null : new CursorWrapper(cursor) {
            @Override
            public int getColumnIndexOrThrow(String columnName) {
                return super.getColumnIndexOrThrow("_id".equals(columnName) ? "shelfItemId" : columnName);
            }
        };
    }

    private int offset() {
        return showMoveToShelf ? 1 : 0;
    }

    @Override
    public int getCount() {
        return super.getCount() + offset();
    }

    @Override
    public Object getItem(int position) {
        return position < offset() ? null : super.getItem(position - offset());
    }

    @Override
    public long getItemId(int position) {
        return position < offset() ? -1 : super.getItemId(position - offset());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < offset()) {
            BookImageView view = convertView instanceof BookImageView ? (BookImageView) convertView
                    : (BookImageView) newView(mContext, null, parent);
            bindFolder(view, APP.getString(R.string.bksh_all_class));
            return view;
        }
        return super.getView(position - offset(), convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        BookImageView view = new BookImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(189)));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String folderName = cursor.getString(cursor.getColumnIndex("shelfItemClass"));
        bindFolder((BookImageView) view, folderName);
    }

    private void bindFolder(BookImageView view, String folderName) {
        view.pause();
        view.reset();
        view.setFolder(true);
        view.setItemKey(folderName);
        view.setImageStatus(BookImageView.ImageStatus.Normal);
        view.setSubtitleLabel(new TextDrawable(), folderName);
        List<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(folderName);
        if (books != null) {
            for (int i = 0; i < books.size() && i < BookImageView.maxFolderCount; i++) {
                BookShelfBook book = books.get(i);
                if (view.addBookIfRoom(book)) {
                    view.bindBook(mContext, i, BitmapUtil.coverTypeOf(book.getType()), book.bookAlias, book.isTop,
                            false, book.isLocked, book.isChecked);
                }
            }
        }
        view.invalidate();
    }
}
