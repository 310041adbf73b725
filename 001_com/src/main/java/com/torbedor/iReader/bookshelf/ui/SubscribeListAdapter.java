/*
 * Lists subscribed bookshelf entries from a BookShelfPage, each row a BookshelfItemView with a
 * reminder switch. Tapping a row opens the book's detail page. Toggling the switch asks the
 * SubscribePresenter to set or cancel the reminder, and the callbacks update remindStatus and
 * re-sync the switch. Each Holder wires its listeners once and reads whatever entry bindItem last
 * stored, so recycled rows act on their current book.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bookshelf.SubscribeFetcher;
import app.bookshelf.presenter.SubscribePresenter;
import com.torbedor.iReader.bookshelf.item.BookShelfPage;
import com.torbedor.iReader.bookshelf.item.BookshelfEntry;
import com.torbedor.iReader.bookshelf.ui.view.BookshelfItemView;
import com.torbedor.iReader.plugin.PluginRely;

public class SubscribeListAdapter extends RecyclerView.Adapter<SubscribeListAdapter.Holder> {

    /**
     * Null until setDataList is called; getItemCount then reports 0, so onBindViewHolder is not
     * reached.
     */
    private BookShelfPage dataList;
    private SubscribePresenter presenter;

    public SubscribeListAdapter(SubscribePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bindItem(dataList.getList().get(position));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder gets the shared presenter and a new item view built in code.
        return new Holder(presenter, new BookshelfItemView(parent.getContext()));
    }

    public void setDataList(BookShelfPage dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same constant is returned for every position, so all rows share one view type and
        // can be recycled into each other.
        return 22;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private SubscribePresenter presenter;
        private BookshelfItemView shelfView;
        /**
         * Entry currently bound to this row; the listeners below read this field when the event
         * fires, not when they are created.
         */
        private BookshelfEntry item;

        public Holder(SubscribePresenter presenter, @NonNull BookshelfItemView itemView) {
            super(itemView);
            this.presenter = presenter;
            this.shelfView = itemView;
            itemView.setOnLayoutClickListener(new BookshelfItemView.LayoutClickListener() {
                @Override
                public void onLayoutClick() {
                    if (item == null) return;
                    // The detail page is opened by the book id converted to a string.
                    PluginRely.openBookDetail(String.valueOf(item.getBookId()));
                }
            });
            shelfView.setOnSwitchChangeListener(new BookshelfItemView.SwitchChangeListener() {
                @Override
                public void onSwitchChanged(boolean checked) {
                    if (checked) {
                        // A successful setReminder stores remindStatus 1, and a successful
                        // cancelReminder stores 2.
                        presenter.setReminder(item, new SubscribeFetcher.FullCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                                // The returned id is compared with the bound entry's id, so a
                                // reply for a book whose row has since been rebound leaves this
                                // entry alone.
                                if (result == item.getBookId()) {
                                    item.remindStatus = 1;
                                }
                            }

                            @Override
                            public void onResult(Integer result, int code, String msg) {
                                if (result == item.getBookId()) {
                                    // onResult copies remindStatus to the switch, so if onSuccess
                                    // did not change the status, the switch returns to the stored
                                    // state.
                                    shelfView.setSwitchChecked(item.remindStatus);
                                }
                            }
                        });
                    } else {
                        presenter.cancelReminder(item, new SubscribeFetcher.FullCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                                if (result == item.getBookId()) {
                                    item.remindStatus = 2;
                                }
                            }

                            @Override
                            public void onResult(Integer result, int code, String msg) {
                                if (result == item.getBookId()) {
                                    shelfView.setSwitchChecked(item.remindStatus);
                                }
                            }
                        });
                    }
                }
            });
        }

        public void bindItem(BookshelfEntry item) {
            // The entry is stored before the view is bound, so listeners fired afterwards act on
            // it.
            this.item = item;
            shelfView.bind(item);
        }

    }


}
