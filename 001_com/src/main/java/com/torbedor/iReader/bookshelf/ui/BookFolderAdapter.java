/*
 * Feeds a grid with the books inside one folder, one BookImageFolderView per book, from the list
 * given at construction or through setBooks. Each getView reuses or inflates a cell, resets it,
 * and then draws the title, read progress, cover and selection mark again. Selection is looked up
 * in the ShelfItemManager singleton by each book's lastReadTime, and books found there are passed
 * to addItem again. getSelectedCount and isAllSelected read the same singleton, and the mode it
 * reports decides whether cells show edit or selected marks.
 */
package com.torbedor.iReader.bookshelf.ui;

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
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

import app.lifecycle.FolderAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookFolderAdapter extends BookshelfBaseAdapter implements FolderAdapter {
    private CopyOnWriteArrayList<BookShelfBook> books;
    private Context                   context;
    /**
     * The cell at this position is drawn invisible; -100 matches no position, so nothing is hidden
     * until setSelectedPosition is called.
     */
    private int                              selectedPosition = -100;
    private int                              lastPosition     = -1;

    public BookFolderAdapter(Context context, CopyOnWriteArrayList<BookShelfBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        if (books == null) {
            return 0;
        }
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        BookImageFolderView itemView = null;
        if (convertView == null) {
            itemView = (BookImageFolderView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.bookshelf_grid_folder_item, null);
        } else {
            itemView = (BookImageFolderView) convertView;
        }
        // A reused cell is paused before its old book is read and the cell is reset.
        itemView.pause();

        // Keeps the id of the book this cell showed before, so the fade is reset only when the
        // cell now shows a different book; a fresh cell gives -1, so it always resets.
        int id = -1;
        if (itemView.getBook(0) != null) {
            id = itemView.getBook(0).bookId;
        }
        itemView.reset();

        BookShelfBook book = null;
        if (books != null) {
            book = books.get(position);
        }
        if (book != null) {
            if (book.bookId != id) {
                itemView.resetFade();
            }
            itemView.setSubtitleLabel(new TextDrawable(), book.bookName);
            updateReadProgressLabel(itemView, book);
            itemView.setItemKey(book.bookClass);
            if (ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal
                    || ShelfItemManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                // Selection is keyed by lastReadTime, not bookId; a book found selected is also
                // passed to addItem again.
                if (ShelfItemManager.getInstance().containsId(book.lastReadTime)) {
                    itemView.setImageStatus(BookImageView.ImageStatus.Selected);
                    ShelfItemManager.getInstance().addItem(book);
                } else {
                    itemView.setImageStatus(BookImageView.ImageStatus.Edit);
                }
            } else {
                itemView.setImageStatus(BookImageView.ImageStatus.Normal);
            }
            itemView.addBookIfRoom(book);

			book.fillEventInfo("book", position, "书封样式", "书架");
            itemView.setExposeEvent(book);

            String localCoverPath = PATH.getBookCoverPath(book.uuid);
            // A type 12 book whose alias equals its local cover path gets an empty alias, and this
            // change is written into the book object itself.
            book.bookAlias = (book.bookType == 12 && localCoverPath.equals(book.bookAlias)) ? "" : book.bookAlias;
            // Slot 10 is the slot this adapter uses for the single cover, as opposed to the folder
            // slots 0 to 3 used by the shelf adapter.
            itemView.bindBook(context,10, BitmapUtil.coverTypeOf(book.bookType),book.bookAlias,book.isTop,false,book.isLocked,book.isChecked);
            Util.setContentDesc(itemView, "bookself_folder_ebook_cover");
        }
        // Every cell is set visible or invisible on each call, so a reused cell never keeps the
        // hidden state of another position.
        if (position == selectedPosition) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        // On API level 15 only, the first cell is invalidated to force a redraw.
        if (position == 0 && Build.VERSION.SDK_INT == 15) {
            itemView.invalidate();
        }
        return itemView;
    }

    /**
     * Swaps in the new list and notifies observers, so the grid is rebuilt from it.
     */
    public void setBooks(CopyOnWriteArrayList<BookShelfBook> items) {
        books = items;
        notifyDataSetChanged();
    }

    /**
     * 得到当前选中的本书数量
     */
    public int getSelectedCount() {
        // Counts the books whose lastReadTime the manager holds; a null or empty list gives 0, and
        // any exception while reading the list also gives 0.
        try {
            int count = 0;
            for (int i = 0; i < getCount(); i++) {
                BookShelfBook book = books.get(i);
                if (ShelfItemManager.getInstance().containsId(book.lastReadTime))
                    count++;
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true when every book's lastReadTime is in the selection, which is also the result
     * for a null or empty list; any exception while reading gives false.
     */
    public boolean isAllSelected() {
        try {
            for (int i = 0; i < getCount(); i++) {
                BookShelfBook book = books.get(i);
                if (!ShelfItemManager.getInstance().containsId(book.lastReadTime))
                    return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null observers are dropped here, because the platform's observable throws on null.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
