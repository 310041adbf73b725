/*
 * Grid adapter for the books inside a shelf folder. getView binds each BookShelfBook from the
 * shared copy-on-write list into a recycled or newly inflated BookImageFolderView, and picks its
 * status from the ShelfItemManager singleton's mode and selection set. One highlight position can
 * hide a single cell. countSelected and isAllSelected scan the same list against that selection
 * set, and setBooks swaps the list and refreshes the grid.
 */
package com.torbedor.iReader.bookshelf.ui2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.bookshelf.ui2.BookBaseAdapter;
import com.torbedor.iReader.bookshelf.ui2.BookImageFolderView;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui2.BookShelfManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

import app.lifecycle.FolderAdapter;

public class ShelfFolderGridAdapter extends BookBaseAdapter implements FolderAdapter {

    private Context context;

    private CopyOnWriteArrayList<BookShelfBook> books;

    /**
     * Starts at -100, so no real position (0 or more) matches and every cell stays visible until a
     * caller sets a position.
     */
    private int highlightPosition = -100;

    private int anchorPosition = -1;

    public ShelfFolderGridAdapter(Context context, CopyOnWriteArrayList<BookShelfBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getHighlightPosition() {
        return highlightPosition;
    }

    @Override
    public void setHighlightPosition(int position) {
        highlightPosition = position;
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookImageFolderView result = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = (BookImageFolderView) inflater.inflate(R.layout.bookshelf_grid_folder_item_new, null);
        } else {
            result = (BookImageFolderView) convertView;
        }

        // Captures the id of the book this recycled view showed before resetState clears it, so
        // animation offsets survive only when the same book is bound again.
        result.stopCoverAnimations();
        int bookId = -1;
        if (result.getBookItem(0) != null) {
            bookId = result.getBookItem(0).bookId;
        }
        result.resetState();

        BookShelfBook book = null;
        if (books != null) {
            book = (BookShelfBook) books.get(position);
        }

        if (book != null) {
            // A different book than last time: animation offsets left over from the previous
            // binding are dropped.
            if (book.bookId != bookId) {

                result.clearAnimOffsets();
            }
            result.setTopLabelText(new BookShelfManager(), book.bookName);
            bindItemView(result, book);
            result.setTitleText(book.filePath);
            // In either edit mode, a book whose lastReadTime is in the manager's selection set
            // shows as selected and is added to the selected books again; any other book shows the
            // edit state.
            if (ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal
                    || ShelfItemManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                if (ShelfItemManager.getInstance().containsId(book.lastReadTime)) {
                    result.setImageStatus(BookImageView.ImageStatus.Selected);
                    ShelfItemManager.getInstance().addSelectedBook(book);
                } else {
                    result.setImageStatus(BookImageView.ImageStatus.Edit);
                }
            } else {
                result.setImageStatus(BookImageView.ImageStatus.Normal);
            }
            result.addBookItemIfRoom(book);
            // Tags the item with event data (type "book", its position and two fixed labels)
            // before handing it to the view.
            book.fillEventInfo("book", position, "书封样式", "书架二级");
            result.setItemEvent(book);

            // When a type-12 book's alias equals its cover path, the alias is blanked before
            // binding, and the type cover from BitmapUtil is passed alongside it.
            String path = PATH.getBookCoverPath(book.uuid);
            boolean isDeafaultCover = book.bookType == 12 && path.equals(book.bookAlias);
            book.bookAlias = isDeafaultCover ? "" : book.bookAlias;
            result.bindBookItem(context, 10, BitmapUtil.getTypeCover(book.bookType), book.bookAlias, book.isTop, false,
                    book.isLocked, book.isSelected);

            Util.setContentDesc(result, "bookself_folder_ebook_cover");
        }
        // The highlighted cell is hidden while every other cell is explicitly made visible,
        // because a recycled view may still carry an earlier invisible state.
        if (position == highlightPosition) {
            result.setVisibility(View.INVISIBLE);
        } else {
            result.setVisibility(View.VISIBLE);
        }
        // On API level 15 only, the first cell is forced to redraw.
        if (position == 0 && 15 == Build.VERSION.SDK_INT) {
            result.invalidate();
        }
        return result;
    }

    public void setBooks(CopyOnWriteArrayList<BookShelfBook> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    /**
     * Counts the books whose lastReadTime is in the selection set; any exception during the scan
     * yields 0.
     */
    public int countSelected() {
        try {
            int num = 0;
            BookShelfBook book = null;
            for (int i = 0; i < getCount(); i++) {
                book = (BookShelfBook) books.get(i);
                boolean isSelected = ShelfItemManager.getInstance().containsId(book.lastReadTime);
                if (isSelected) {
                    num++;
                }
            }
            return num;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true for an empty list, since no book fails the check; any exception yields false.
     */
    public boolean isAllSelected() {
        try {
            BookShelfBook book = null;
            for (int i = 0; i < getCount(); i++) {
                book = (BookShelfBook) books.get(i);
                boolean isSelected = ShelfItemManager.getInstance().containsId(book.lastReadTime);
                if (!isSelected) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null observers are ignored instead of being passed to the base class.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
