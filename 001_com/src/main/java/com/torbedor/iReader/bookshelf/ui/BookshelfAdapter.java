/*
 * Feeds the main shelf grid from BookshelfSyncManager, whose entries are single books or folders,
 * in book mode or in the drama mode chosen at construction. Adapter positions differ from manager
 * indexes: a video cell can take position 0 and an ad cell position 5, so getCount,
 * getItemViewType and getView must agree on these shifts. Selection is held in the
 * ShelfItemManager singleton, keyed by each book's lastReadTime. Selecting a folder selects every
 * book in it, either through setPositionSelected or through the onClick callback that folder cells
 * send back, and any real change triggers notifyDataSetChanged so the cells redraw their marks.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.tools.Util;

import app.lifecycle.ClickCallback;
import app.lifecycle.FolderAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookshelfAdapter extends BookshelfBaseAdapter implements FolderAdapter,BaseTask,ClickCallback {
    /**
     * These are the view types returned by getItemViewType; getViewTypeCount must stay at 3 to
     * cover all of them.
     */
    private static final int TYPE_ITEM  = 0;
    private static final int TYPE_EXTRA = 1;
    private static final int TYPE_VIDEO = 2;   // 视频书架类型

    private Context                   context;
    private boolean                   shouldShowAd;
    private IAdView                   adView;
    /**
     * The cell at this position is drawn invisible; -100 matches no position, so nothing is hidden
     * until setSelectedPosition is called.
     */
    private int                       selectedPosition = -100;
    private int                       lastPosition     = -1;

    /**
     * Chooses between BookImageView and DramaImageView cells and their heights, and allows the
     * video cell only when true.
     */
    private boolean                   isBookMode;

    BaseFAVFragment fragment;

    public BookshelfAdapter(Context context, BaseFAVFragment fragment) {
        this(context, fragment, true);
    }

    public BookshelfAdapter(Context context, BaseFAVFragment fragment, boolean isBookMode) {
        this.isBookMode = isBookMode;
        shouldShowAd = DeviceUtil.shouldShowAd();
        this.context = context;
        this.fragment = fragment;
    }

    private View getVideoView(boolean isEdit) {
        return VideoBookShelfMgr.getShelfVideo(context,isEdit);
    }

    /**
     * An ad cell is added only while the fragment reports its shelf frame as shown and the manager
     * holds more than five entries, so index 5 exists for the ad to follow.
     */
    private boolean hasExtraItem() {
        boolean folderOpen = fragment.isShelfFrameShown();
        int size = BookshelfSyncManager.getInstance().getListSize(isBookMode);
        return folderOpen && size > 5;
    }

    @Override
    public boolean isPositionSelected(int position) {
        // A folder counts as selected when each of its non-null books is in the selection, so an
        // empty folder gives true; a single entry needs its own book to be selected.
        BookshelfSyncManager.ShelfEntry itemAt = BookshelfSyncManager.getInstance().getItemAt(position,isBookMode);
        if (itemAt != null) {
            if (BookshelfSyncManager.isFolder(itemAt)) {
                CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(itemAt.info.itemClass);
                int count = books == null ? 0 : books.size();
                for (int i = 0; i < count; i++) {
                    BookShelfBook book = books.get(i);
                    if (book != null && !ShelfItemManager.getInstance().containsId(book.lastReadTime))
                        return false;
                }
                return true;
            } else {
                BookShelfBook book = itemAt.book;
                return book != null && ShelfItemManager.getInstance().containsId(book.lastReadTime);

            }
        }
        return false;
    }

    @Override
    public void setPositionSelected(int position, boolean isSelected) {
        BookshelfSyncManager.ShelfEntry itemAt = BookshelfSyncManager.getInstance().getItemAt(position,isBookMode);

        if (itemAt != null) {
            boolean changed = false;
            if (BookshelfSyncManager.isFolder(itemAt)) {
                // For a folder, every book in it is added or removed; for a single entry, only its
                // book is.
                CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(itemAt.info.itemClass);
                int count = books == null ? 0 : books.size();
                for (int i = 0; i < count; i++) {
                    BookShelfBook book = books.get(i);
                    if (book != null) {
                        boolean itemChanged = isSelected
                                ? ShelfItemManager.getInstance().addItem(book)
                                : ShelfItemManager.getInstance().removeItem(book);
                        // itemChanged is computed before the OR, so the manager is still called
                        // for each book after changed has turned true.
                        changed = changed || itemChanged;
                    }
                }
            } else {
                changed = isSelected ? ShelfItemManager.getInstance().addItem(itemAt.book)
                        : ShelfItemManager.getInstance().removeItem(itemAt.book);
            }
            // The grid is redrawn only when the manager reports a real change.
            if (changed)
                notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSelectablePosition(int index) {
        FolderInfo info = null;
        BookshelfSyncManager.ShelfEntry itemAt = BookshelfSyncManager.getInstance().getItemAt(index,isBookMode);
        if (itemAt != null && itemAt.info != null)
            info = itemAt.info;
        // Only entries with info type 1, 2 or 3 can be selected; a missing entry or missing info
        // gives false.
        return info != null &&
                (info.type == 1
                        || info.type == 3
                        || info.type == 2);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** A tap on a folder's edit area (its key): selects the whole folder, or clears it when all is selected. */
    @Override
    public void onClick(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The first pass sets selectAll when any non-null book is unselected, and the second pass
        // then adds every book; otherwise it removes them all. For example, three books with two
        // selected adds the third, while three selected removes all three.
        CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(key);
        int count = books == null ? 0 : books.size();
        boolean selectAll = false;
        for (int i = 0; i < count; i++) {
            BookShelfBook book = books.get(i);
            if (book != null) {
                if (!ShelfItemManager.getInstance().containsId(book.lastReadTime)) {
                    selectAll = true;
                    break;
                }
            }
        }
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            BookShelfBook book = books.get(i);
            if (book != null) {
                boolean itemChanged = selectAll
                        ? ShelfItemManager.getInstance().addItem(book)
                        : ShelfItemManager.getInstance().removeItem(book);
                changed = changed || itemChanged;
            }
        }
        // Tracking events and the redraw happen only when the manager reported a change.
        if (changed) {
            if (selectAll) {
                SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "文件夹内全选");
                BehaviorTracker.track("choose_file", "", "", "", "", "edit");
            } else {
                SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "文件夹内取消全选");
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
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
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        // An empty shelf still reports one cell; its lookup finds no info, so getView draws it
        // invisible. For example, 7 entries with both the ad cell and the video cell give 7 + 1 +
        // 1 = 9.
        int size = BookshelfSyncManager.getInstance().getListSize(isBookMode);
        if (size == 0)
            size = 1;
        return size + (hasExtraItem() ? 1 : 0) + (isBookMode && VideoBookShelfMgr.isShowVideoBookShel() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 5 is the ad cell only while hasExtraItem holds, and is a normal item otherwise;
        // position 0 is the video cell only when the fragment also allows book drag.
        if (position == 5) {
            if (hasExtraItem())
                return TYPE_EXTRA;
        } else if (position == 0 && isBookMode && VideoBookShelfMgr.isShowVideoBookShel()
                && fragment.isBookDragEnabled()) {
            return TYPE_VIDEO;
        }
        return TYPE_ITEM;
    }

    private void sendShelfParams() {
        if (adView != null) {
            // Each time the ad cell is handed out, a shelf_set_params command is sent to the ad
            // view.
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "shelf_set_params");
            adView.transact(bundle, null);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Maps an adapter position to a manager index by skipping the video cell and, past
        // position 5, the ad cell. For example, with both shown, position 7 becomes index 5;
        // position 5 itself returns the ad view before index is used.
        int index = position;
        if (isBookMode && VideoBookShelfMgr.isShowVideoBookShel() && fragment.isBookDragEnabled() && index > 0) {
            index--;
        }
        if (position > 5 && hasExtraItem())
            index--;
        int type = getItemViewType(position);
        if (type == TYPE_EXTRA) {
            // The ad view is fetched from the fragment once and reused for every later request.
            if (adView == null)
                adView = fragment.getAdView();
            sendShelfParams();
            return (View) adView;
        } else if (type == TYPE_VIDEO){
            return getVideoView(ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal
                    || ShelfItemManager.getInstance().getMode() == ShelfMode.Eidt_Drag);
        }
        BookImageView itemView = null;
        // A reused ad view cannot serve as a book cell, so a new cell is built instead.
        if (convertView == null || (convertView instanceof IAdView)) {
            if (isBookMode) {
                itemView = new BookImageView(context);
            } else {
                itemView = new DramaImageView(context);
            }

            // Cells fill the column width and are 189 dip tall in book mode, or 172 dip otherwise.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    isBookMode ? Util.dipToPixel2(189) : Util.dipToPixel2(172));
            itemView.setId(R.id.iv_item_view);
            itemView.setLayoutParams(params);
        } else {
            itemView = (BookImageView) convertView;
            // A reused cell is paused before it is filled again.
            itemView.pause();

        }

        BookshelfSyncManager.ShelfEntry entry = BookshelfSyncManager.getInstance().getItemAt(index,isBookMode);
        FolderInfo info = entry == null ? null : entry.info;

        // No entry or no info, as with the padded cell of an empty shelf, leaves an invisible
        // placeholder cell.
        if (info == null) {
            itemView.setVisibility(View.INVISIBLE);
            return itemView;
        } else if (itemView.getVisibility() == View.INVISIBLE) {
            itemView.setVisibility(View.VISIBLE);
        }
        String description = "";
        BookShelfBook book = null;
        itemView.setPlaceholderResource(R.drawable.bookshelf__folder_item_view__background);
        switch (info.type) {
        // Type 2 draws a folder cell, with a count label, an edit mark in the edit modes, and up
        // to four covers.
        case 2: {
            int id = -1;
            if (itemView.getBook(0) != null) {
                id = itemView.getBook(0).getId();
            }
            itemView.reset();
            itemView.setFolder(true);
            itemView.setItemKey(info.itemClass);
            itemView.setSubtitleLabel(new TextDrawable(), info.itemClass);
            // The folder cell sends taps on its edit area back to onClick with this key.
            itemView.setClickCallback(this);
            if (ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal
                    || ShelfItemManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                itemView.setImageStatus(BookImageView.ImageStatus.Edit);
            } else {
                itemView.setImageStatus(BookImageView.ImageStatus.Normal);
            }
            CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(info.itemClass);
            int count = books == null ? 0 : books.size();
            int unRead = 0;
            itemView.setTitleLabel(new TextDrawable(), "共" + count + "本");
            // isChanged stays true only while none of the first four books has the id of the book
            // this cell showed before. For example, an old id of 42 with books 7 and 42 turns it
            // false at i = 1, so the fade is kept; an empty folder keeps it true.
            boolean isChanged = true;
            for (int i = 0; i < count; i++) {
                book = books.get(i);
                if (book != null) {
                    // A book whose lastReadTime is in the selection is passed to addItem again and
                    // counted.
                    if (ShelfItemManager.getInstance().containsId(book.lastReadTime)) {
                        if (book != null) {
                            ShelfItemManager.getInstance().addItem(book);
                        }
                        // Despite its name, this counts the selected books in the folder, and that
                        // number is passed to setSelectedCount.
                        unRead++;
                    }
                    // only the first four books are drawn on the folder cover
                    if (i <= 3) {
                        String localCoverPath = PATH.getBookCoverPath(book.getUuid());
                        // Clearing the alias of a type 12 book whose alias equals its local cover
                        // path is written into the book object itself.
                        book.bookAlias = (book.getType() == 12 && localCoverPath.equals(book.bookAlias))
                                ? ""
                                : book.bookAlias;
                        isChanged = isChanged ? id != book.getId() : false;
                        itemView.addBookIfRoom(book);
                        book.fillEventInfo("book", index, "书封样式", "书架");
                        itemView.setExposeEvent(book);
                        // Book i is bound to cover slot i, for slots 0 to 3.
                        switch (i) {
                        case 0:
                            itemView.bindBook(context,0, BitmapUtil.coverTypeOf(book.getType()),book.bookAlias, book.isTop,false,book.isLocked,book.isChecked);
                            break;
                        case 1:
                            itemView.bindBook(context,1, BitmapUtil.coverTypeOf(book.getType()),book.bookAlias, book.isTop,false,book.isLocked,book.isChecked);
                            break;
                        case 2:
                            itemView.bindBook(context,2, BitmapUtil.coverTypeOf(book.getType()),book.bookAlias, book.isTop,false,book.isLocked,book.isChecked);
                            break;
                        case 3:
                            itemView.bindBook(context,3, BitmapUtil.coverTypeOf(book.getType()),book.bookAlias, book.isTop,false,book.isLocked,book.isChecked);
                            break;
                        default:
                            break;
                        }


                    }
                }
            }
            if (isChanged) {
                itemView.resetFade();
            }
            itemView.setSelectedCount(unRead);
            description = "bookshelf_folder_cover";
            break;
        }
        // Type 5 resets the fade and sets its own description, then shares the single-book drawing
        // with types 1 and 7.
        case 5:
            itemView.resetFade();
            description = "bookshelf_plus_cover";
            // continues into the single book handling below
        case 1:
        case 7: {
            // Only types 1 and 7 reach this point with an empty description.
            if ("".equals(description)) {
                description = "bookshelf_ebook_cover";
            }
            int id = -1;
            if (itemView.getBook(0) != null) {
                id = itemView.getBook(0).getId();
            }
            itemView.reset();
            itemView.setFolder(false);
            book = entry.book;
            if (book != null) {
                // The second flag is true only in Normal mode, and only for a type 31 book.
                itemView.setEditFlags(isBookMode,
                        ShelfItemManager.getInstance().getMode() == ShelfMode.Normal
                                && book.getType() == 31);
                description = description + "/" + book.getName();
                if (book.getId() != id) {
                    itemView.resetFade();
                }
                // books of type 13 and 32 get an empty title and no edit state
                if(book.getType() == 13 || book.getType() == 32) {
                        itemView.setSubtitleLabelColored(new TextDrawable(), "", R.color.color_999999);
                } else {
                    itemView.setSubtitleLabel(new TextDrawable(), book.getName());
                    updateReadProgressLabel(itemView, book);
                    book.fillEventInfo("book", index, "书封样式", "书架");

                    itemView.setExposeEvent(book);
                }
                itemView.addBookIfRoom(book);
                // In the edit modes, type 13 and 32 books are hidden and the others show a
                // selected or edit mark; outside the edit modes, those two types are shown again.
                if (ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal
                        || ShelfItemManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                    if(book.getType() != 13 && book.getType() != 32) {
                        if (ShelfItemManager.getInstance().containsId(book.lastReadTime)) {
                            ShelfItemManager.getInstance().addItem(book);
                            itemView.setImageStatus(BookImageView.ImageStatus.Selected);
                        } else {
                            itemView.setImageStatus(BookImageView.ImageStatus.Edit);
                        }
                    } else {
                        itemView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    itemView.setImageStatus(BookImageView.ImageStatus.Normal);
                    if(book.getType() == 13 || book.getType() == 32) {
                        itemView.setVisibility(View.VISIBLE);
                    }
                }

                String localCoverPath = PATH.getBookCoverPath(book.getUuid());
                // Here the alias is cleared only in a local variable, so the book keeps its stored
                // alias.
                String bookAlias = (book.getType() == 12 && localCoverPath.equals(book.bookAlias)) ? "" : book.bookAlias;
                itemView.bindBook(context,10,BitmapUtil.coverTypeOf(book.getType()),
                        bookAlias,book.isTop,false,book.isLocked,book.isChecked);

            }
            break;
        }
        default:
            break;
        }
        Util.setContentDesc(itemView, description);
        // book holds the last book read in the switch; for a folder, that is its last listed book,
        // so an empty folder skips this step. The cell at selectedPosition is hidden and every
        // other cell is shown.
        if (book != null && book.getType() != 13 && book.getType() != 32) {
            if (position == selectedPosition) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
        }
        // On API level 15 only, the first cell is invalidated to force a redraw.
        if (position == 0 && Build.VERSION.SDK_INT == 15) {
            itemView.invalidate();
        }
        // This runs after every book or folder cell is built; ad and video cells return before
        // reaching it.
        VideoBookShelfMgr.resetCoverImageViewHW();

        return itemView;
    }


    public IAdView getAdView() {
        return adView;
    }

    /**
     * Drops the context that getView uses to build new cells and the video view.
     */
    public void release() {
        context = null;
    }

    public void setAdView(IAdView adView) {
        this.adView = adView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are dropped here, because the platform's observable throws on null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
