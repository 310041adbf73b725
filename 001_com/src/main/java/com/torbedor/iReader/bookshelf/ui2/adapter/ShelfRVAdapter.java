/*
 * Feeds a short bookshelf preview RecyclerView from the BookshelfSyncManager singleton, in list or
 * grid mode. List mode shows up to three rows made of books plus a trailing add row. Grid mode
 * shows up to six shelf entries, and a near-empty shelf collapses to one empty-state item. Counts,
 * view types and bound items are recomputed from the manager on each call, and clicks go to the
 * listeners set through setHolderCallbacks.
 */
package com.torbedor.iReader.bookshelf.ui2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui2.OnItemActionListener;
import com.torbedor.iReader.bookshelf.ui2.holder.ShelfEmptyHolder;
import com.torbedor.iReader.bookshelf.ui2.holder.ShelfGridHolder;
import com.torbedor.iReader.bookshelf.ui2.holder.ShelfListAddHolder;
import com.torbedor.iReader.bookshelf.ui2.holder.ShelfListBookHolder;

import app.bookshelf.listener.BookImageListener;

public class ShelfRVAdapter extends RecyclerView.Adapter {


    /**
     * View type codes are 1, 2, 3 and 4; onCreateViewHolder treats any unknown code as grid.
     */
    private static final int VIEW_TYPE_EMPTY = 0x01;
    private static final int VIEW_TYPE_GRID = 0x01 << 1;
    private static final int VIEW_TYPE_LIST_BOOK = 0x03;
    private static final int VIEW_TYPE_LIST_ADD = 0x01 << 2;

    public static final int MAX_LIST_COUNT = 3;
    public static final int MAX_GRID_COUNT = 6;
    public static final int MAX_LIST_INDEX = 3;
    private boolean listMode;
    public static final int SPAN_COUNT_LIST = 1;
    public static final int SPAN_COUNT_GRID = 1;

    private OnItemActionListener itemClickListener;
    private BookImageListener operationListener;

    public ShelfRVAdapter(boolean listMode) {
        this.listMode = listMode;
    }

    public void setHolderCallbacks(BookImageListener opListener, OnItemActionListener clickListener) {
        operationListener = opListener;
        itemClickListener = clickListener;
    }

    /**
     * Only the flag changes here; no notify is issued, so the rows shown stay as they are until
     * the adapter is refreshed.
     */
    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    @Override
    public int getItemCount() {
        // List mode counts the books plus one add row; grid mode counts shelf entries. A total of
        // one or less gives a single item, and anything larger is capped: 5 books in list mode
        // give 6, capped to 3, while 4 grid entries give 4. A single grid entry also gives count
        // 1, and therefore the empty item.
        int bookCount = listMode ? BookshelfSyncManager.getInstance().getAllBooks().size() + 1 : BookshelfSyncManager.getInstance().getShelfSize() ;
        if(bookCount <= 1) return 1;
        return listMode ? (bookCount >= MAX_LIST_COUNT ? MAX_LIST_COUNT : bookCount) : (bookCount >= MAX_GRID_COUNT ? MAX_GRID_COUNT : bookCount);
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0 && getItemCount() == 1) return VIEW_TYPE_EMPTY;
        // The add row sits at the index equal to the book count, so it shows only when that index
        // is under the cap. For example, 2 books give the rows book, book, add, while 3 or more
        // books fill all three rows with books.
        return listMode ? (position == BookshelfSyncManager.getInstance().getAllBooks().size() ? VIEW_TYPE_LIST_ADD : VIEW_TYPE_LIST_BOOK) : VIEW_TYPE_GRID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder;
        switch (type){
            case VIEW_TYPE_EMPTY:
                holder = new ShelfEmptyHolder(viewGroup.getContext());
                break;
            // default falls through to the grid case.
            default:
            case VIEW_TYPE_GRID:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shelf_grid_item_layout, viewGroup, false);
                holder = new ShelfGridHolder(view);
                break;
            case VIEW_TYPE_LIST_BOOK:
                View listView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bookself_recycler_new, viewGroup, false);
                holder = new ShelfListBookHolder(listView);
                break;
            case VIEW_TYPE_LIST_ADD:
                holder = new ShelfListAddHolder(viewGroup.getContext());
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof ShelfEmptyHolder){
            ShelfEmptyHolder holder = (ShelfEmptyHolder)viewHolder;
            holder.bind();
        }else if(viewHolder instanceof ShelfListAddHolder){
            ShelfListAddHolder holder = (ShelfListAddHolder)viewHolder;
            // The add row reports a click to the item click listener as position 0, passing a
            // placeholder image view that holds a single book whose uuid is "Net_Book_Path". The
            // click is tracked even when no listener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if(itemClickListener != null) {
                        BookImageView target;
                        target = new BookImageView(view.getContext());
                        target.setFolderMode(false);
                        BookShelfBook item = new BookShelfBook();
                        item.uuid = "Net_Book_Path";
                        target.addBookItemIfRoom(item);
                        itemClickListener.onItemClick(target, 0);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }else if(viewHolder instanceof ShelfListBookHolder){
            ShelfListBookHolder holder = (ShelfListBookHolder)viewHolder;
            holder.setListeners(operationListener, itemClickListener);
            holder.bind(getListItem(i), i);
        }else if(viewHolder instanceof ShelfGridHolder){
            ShelfGridHolder holder = (ShelfGridHolder)viewHolder;
            holder.setListeners(operationListener, itemClickListener);
            holder.bind(getGridItem(i), i);
        }
    }

    /**
     * Clamps the index into the first six entries and then to the last existing entry; for
     * example, index 7 with four entries becomes 5 and then 3. Returns null in list mode.
     */
    private BookshelfSyncManager.ShelfEntry getGridItem(int index) {
        BookshelfSyncManager.ShelfEntry entry = null;
        if(!listMode){
            index = index >=MAX_GRID_COUNT ? MAX_GRID_COUNT-1 : index;
            index = index < 0 ? 0 : index;
            index = index >= BookshelfSyncManager.getInstance().getShelfSize() ? BookshelfSyncManager.getInstance().getShelfSize() - 1 : index;
            entry = BookshelfSyncManager.getInstance().getItem(index);
        }
        return entry;
    }

    /**
     * Applies the same clamping in list mode, against three rows and the book list; returns null
     * in grid mode.
     */
    private BookShelfBook getListItem(int index) {
        BookShelfBook book = null;
        if(listMode){
            index = index >=MAX_LIST_COUNT ? MAX_LIST_COUNT - 1 : index;
            index = index < 0 ? 0 : index;
            index = index >= BookshelfSyncManager.getInstance().getAllBooks().size() ? BookshelfSyncManager.getInstance().getAllBooks().size() - 1 : index;
            book = BookshelfSyncManager.getInstance().getAllBooks().get(index);
        }
        return book;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
