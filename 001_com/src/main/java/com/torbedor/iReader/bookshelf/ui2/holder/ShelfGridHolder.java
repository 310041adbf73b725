/*
 * Binds one RecyclerView grid cell to a shelf entry, drawing a BookImageView as either a single
 * book cover or a folder of up to four covers. The cover width comes from the static
 * ShelfCoordinatorLayout.itemWidth and falls back to a dimension resource. It is applied both in
 * the constructor and on every bind. Folders are always drawn with Normal image status here, so
 * this cell shows no edit or selection state. Clicks and long clicks on the whole cell are
 * forwarded to the listeners given through setListeners, and until that call they reach no
 * listener.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.FolderInfo;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui2.BookImageView.ImageStatus;
import com.torbedor.iReader.bookshelf.ui2.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui2.OnItemActionListener;
import com.torbedor.iReader.bookshelf.ui2.ShelfCoordinatorLayout;
import com.torbedor.iReader.tools.BitmapUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import app.bookshelf.listener.BookImageListener;

public class ShelfGridHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
    /**
     * These stay null until setListeners is called. The first handles long clicks and the second
     * handles clicks.
     */
    private BookImageListener listener;
    private OnItemActionListener clickListener;
    private BookImageView coverView;

    public ShelfGridHolder(View itemView) {
        super(itemView);
        // The casts assume the layout holds a BookImageView with FrameLayout parameters; any other
        // type throws ClassCastException.
        coverView = (BookImageView) itemView.findViewById(R.id.Id_grid_item_iv);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // fall back to the default width while no item width is set
        layoutParams.width = ShelfCoordinatorLayout.itemWidth > 0 ? ShelfCoordinatorLayout.itemWidth : APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new);
        coverView.setLayoutParams(layoutParams);
        // The whole cell takes clicks, not just the cover.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void bind(BookshelfSyncManager.ShelfEntry entry, int position) {
        FolderInfo info = entry == null ? null : entry.info;
        // When there is no info or no cover view, the cell turns invisible but keeps its space in
        // the grid.
        if (info == null || coverView == null) {
            itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            if (itemView.getVisibility() == View.INVISIBLE) {
                itemView.setVisibility(View.VISIBLE);
            }
        }
        // fall back to the default width while no item width is set
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // The static width is read again on each bind, so a later change to it reaches recycled
        // cells.
        layoutParams.width = ShelfCoordinatorLayout.itemWidth > 0 ? ShelfCoordinatorLayout.itemWidth : APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new);
        coverView.setLayoutParams(layoutParams);
        // A type other than 5, 1 or 2 matches no case, and the cell stays visible showing only the
        // placeholder.
        int type = info.type;
        BookShelfBook item = null;
        coverView.setPlaceholder(R.drawable.bookshelf__folder_item_view__background);
        // type 5 is the plus entry, drawn like a single book; type 2 is a folder
        switch(type) {
            case 5:
                coverView.clearAnimOffsets();
            case 1:
                // The book previously drawn in slot 0 is remembered, so offsets are cleared only
                // when a different book is bound.
                int preBookId = -1;
                if (coverView.getBookItem(0) != null) {
                    preBookId = coverView.getBookItem(0).bookId;
                }
                coverView.resetState();
                coverView.setFolderMode(false);
                item = entry.book;
                if (item != null) {
                    if (item.bookId != preBookId) {
                        coverView.clearAnimOffsets();
                    }
                    coverView.addBookItemIfRoom(item);
                    String bookPath = PATH.getBookCoverPath(item.uuid);
                    // A type 12 book whose alias equals the cover path built from its uuid gets an
                    // empty cover path. A single book binds into slot 10.
                    String coverPath = item.bookType == 12 && bookPath.equals(item.bookAlias) ? "" : item.bookAlias;
                    coverView.bindBookItem(coverView.getContext(), 10, BitmapUtil.getCoverType(item.bookType), coverPath, item.isTop, false, item.isLocked, item.isSelected);
                    BookShelfManager manager = new BookShelfManager();
                    // Type 13 books get only a styled bottom label. Other books get their name,
                    // progress text and event info for the grid-style section.
                    if (item.bookType == 13) {
                        coverView.setBottomLabelStyled(manager, APP.getString(R.string.book_net_text_new), R.color.color_80333333);
                    } else {
                        coverView.setTopLabelText(manager, item.bookName);
                        setProgressText(coverView, item);
                        item.fillEventInfo("book", position, "书封样式", "书架工具区");
                        coverView.setItemEvent(item);
                    }
                }
                break;
            case 2:
                preBookId = -1;
                if (coverView.getBookItem(0) != null) {
                    preBookId = coverView.getBookItem(0).bookId;
                }
                coverView.resetState();
                coverView.setFolderMode(true);
                coverView.setTitleText(info.name);
                BookShelfManager manager = new BookShelfManager();
                coverView.setTopLabelText(manager, info.name);
                // Folders are always drawn in Normal status, whatever the shelf mode.
                coverView.setImageStatus(ImageStatus.Normal);
                CopyOnWriteArrayList<BookShelfBook> collection = BookshelfSyncManager.getInstance().getFolderBooks(info.name);
                int size = collection == null ? 0 : collection.size();
                boolean replace = true;
                manager = new BookShelfManager();
                // The count uses the list size, so null entries are included, and a null list
                // gives 共0本.
                String text = "共" + size + "本";
                coverView.setBottomLabel(manager, text);
                for (int i = 0; i < size; i++) {
                    item = collection.get(i);
                    if (item == null) {
                        continue;
                    }
                    // Indices 0 to 3 fill the slots with the same numbers, and the adjusted alias
                    // is written back into the book. A null at one of those indices leaves its
                    // slot unbound.
                    if (i <= 3) {
                        String bookPath = PATH.getBookCoverPath(item.uuid);
                        item.bookAlias = item.bookType == 12 && bookPath.equals(item.bookAlias) ? "" : item.bookAlias;
                        if (preBookId == item.bookId) {
                            replace = false;
                        }
                        coverView.addBookItemIfRoom(item);
                        item.fillEventInfo("book", position, "书封样式", "书架工具区");
                        coverView.setItemEvent(item);
                        switch(i) {
                            case 0:
                                coverView.bindBookItem(coverView.getContext(), 0, BitmapUtil.getCoverType(item.bookType), item.bookAlias, item.isTop, false, item.isLocked, item.isSelected);
                                break;
                            case 1:
                                coverView.bindBookItem(coverView.getContext(), 1, BitmapUtil.getCoverType(item.bookType), item.bookAlias, item.isTop, false, item.isLocked, item.isSelected);
                                break;
                            case 2:
                                coverView.bindBookItem(coverView.getContext(), 2, BitmapUtil.getCoverType(item.bookType), item.bookAlias, item.isTop, false, item.isLocked, item.isSelected);
                                break;
                            case 3:
                                coverView.bindBookItem(coverView.getContext(), 3, BitmapUtil.getCoverType(item.bookType), item.bookAlias, item.isTop, false, item.isLocked, item.isSelected);
                                break;
                        }
                    }
                }
                // Offsets are cleared unless one of the first four books was the book previously
                // shown in slot 0.
                if (replace) {
                    coverView.clearAnimOffsets();
                }
                break;
        }
    }

    /**
     * Builds the bottom label from readProgress minus readChapter. If either value is 0 or less,
     * the default string is used. For example, with readProgress 120 and readChapter 100, the grid
     * format receives 20. When the two are equal, the label is 已读完 for a flagged book and 已读完最新章节
     * otherwise.
     */
    protected void setProgressText(BookImageView coverView, BookShelfBook item) {
        BookShelfManager manager = new BookShelfManager();
        String text;
        if (item.readChapter <= 0 || item.readProgress <= 0) {
            text = APP.getString(R.string.book_chap_default);
        } else {
            int left = item.readProgress - item.readChapter;
            if (left == 0) {
                text = item.downloadType != 1 && item.readChapter <= 0 ? "未开始阅读" : item.isFlagged() ? "已读完" : "已读完最新章节";
            } else {
                text = String.format(APP.getString(R.string.book_shelf_read_progress_grid), item.readProgress - item.readChapter);
            }
        }
        coverView.setBottomLabel(manager, text);
    }

    /**
     * Both listeners can be replaced at any time, and passing null turns off the matching gesture
     * handling.
     */
    public void setListeners(BookImageListener listener, OnItemActionListener clickListener) {
        this.listener = listener;
        this.clickListener = clickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (clickListener != null) {
            // The listener always receives the cover view and index 0, not the adapter position.
            // The tracker runs even when no listener is set.
            clickListener.onItemClick(coverView, 0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            // When a listener exists, the long click is consumed.
            listener.onImageLongClick(coverView, 0);
            return true;
        }
        // Returning false when no listener is set leaves the long click unconsumed, so other
        // handling can still run.
        return false;
    }
}
