/*
 * Binds price-remind books to PriceRemindItem rows built in code rather than inflated. setBooks
 * copies the caller's list into a list the adapter owns; the caller then notifies the
 * RecyclerView. onBindViewHolder loads the cover asynchronously and fills the name, current price
 * and remind label. It also sets an action button whose label, target string and reported action
 * depend on whether the book is free or owned. Both click handlers act only when the presenter's
 * view is still attached, and they open pages through PriceRemindManager or PluginRely using the
 * presenter's activity.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.ui.view.PriceRemindItem;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import app.bookshelf.presenter.PriceRemindPresenter;

import java.util.ArrayList;
import java.util.List;

public class PriceRemindAdapter extends RecyclerView.Adapter<PriceRemindAdapter.ViewHolder> {

    private Context                          context;
    private PriceRemindPresenter             presenter;
    /**
     * Null until the first non-null setBooks, and getItemCount reports 0 while null.
     */
    private List<PriceRemindBook>            books;

    class ViewHolder extends RecyclerView.ViewHolder {

        public PriceRemindItem item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = (PriceRemindItem) itemView;
        }
    }

    public PriceRemindAdapter(Context context, PriceRemindPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    private PriceRemindItem createItemView() {
        PriceRemindItem item = new PriceRemindItem(context);
        // The view is built without a parent, so its RecyclerView params are set here: full width,
        // height from content.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(params);
        return item;
    }

    public List<PriceRemindBook> getBooks() {
        return books;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row returns the same type, so all rows share one holder pool.
        return -1;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PriceRemindBook book = books.get(position);
        // A null entry returns early, so the row keeps whatever a previous binding put in it.
        if (book == null) {
            return;
        }
        if (TextUtils.isEmpty(book.pic)) {
            // Clearing the cover stops a recycled row from showing the previous book's image.
            holder.item.cover.setImageBitmap(null, false);
        } else {
            // The tag records which URL this holder currently expects; the callback below compares
            // against it.
            holder.item.cover.setTag(book.pic);
            ZyImageLoader.getInstance().get(book.pic, new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap response, String url, boolean isImmediately) {
                    if (response == null || response.isRecycled()) {
                        return;
                    }

                    // The holder may have been rebound before the image arrived. For example, a
                    // row bound to book A and then rebound to book B has tag B, so A's late
                    // callback returns here without touching B's cover.
                    if (holder.item.cover.getTag() == null || !(holder.item.cover.getTag() instanceof String) || !TextUtils.equals((String) holder.item.cover.getTag(), url)) {
                        return;
                    }

                    // The second argument is the negation of isImmediately, so it is true only for
                    // bitmaps not delivered immediately.
                    holder.item.cover.setImageBitmap(response, !isImmediately);
                }

                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {
                    holder.item.cover.setImageBitmap(null, false);
                }
            }, 0, 0);
        }
        holder.item.nameView.setText(book.bookName);
        // The price is cut to an int before display, so 12.9 shows as 12; zero or a negative price
        // shows the free string instead.
        holder.item.priceView.setText(book.price > 0 ? context.getResources().getString(R.string.price_remind_cur_price, String.valueOf((int) book.price)) : context.getResources().getString(R.string.chapter_free));
        // A remind price of zero or less shows the has_reverse text in the grey color; otherwise
        // the reduce_price text includes the remind price.
        if (book.remindPrice <= 0) {
            holder.item.remindView.setTextColor(0x59222222);
            holder.item.remindView.setText(context.getResources().getString(R.string.price_remind_has_reverse));
        } else {
            holder.item.remindView.setTextColor(0xFFEEBB45);
            holder.item.remindView.setText(context.getResources().getString(R.string.price_remind_reduce_price, String.valueOf(book.remindPrice)));
        }
        // A free book (price 0) or one marked isAsset counts as read. That choice sets the button
        // label, whether readStr or buyStr is passed on, and whether "read" or "buy" is reported.
        boolean isRead = book.price <= 0 || book.isAsset;
        holder.item.actionButton.setText(isRead ? R.string.price_remind_readnow : R.string.price_remind_pay_now);
        holder.item.actionButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Every exit path from this handler, early or not, still calls trackViewOnClick.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Both the read and the buy path require a non-empty buyStr here.
                if (book == null || TextUtils.isEmpty(book.buyStr) || presenter == null || !presenter.isViewAttached()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                com.torbedor.iReader.bookshelf.manager.PriceRemindManager.getInstance().openBookAction(presenter.getView().getActivity(), book.bookId + "", isRead ? book.readStr : book.buyStr);
                com.torbedor.iReader.Platform.Collection.behavior.PriceRemindBehavior.reportAction(isRead ? "read" : "buy", book.bookId + "", book.bookName);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.item.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Row clicks open the book's url page, and do nothing when the url is empty.
                if (book == null || TextUtils.isEmpty(book.url) || presenter == null || !presenter.isViewAttached()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                PluginRely.startActivityOrFragment(presenter.getView().getActivity(), book.url, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public PriceRemindAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PriceRemindItem item = createItemView();
        return new ViewHolder(item);
    }

    public void setBooks(List<PriceRemindBook> books) {
        if (books == null) {
            // Null input is ignored, and the current list stays shown.
            return;
        }
        if (this.books == null) {
            this.books = new ArrayList<>();
        }
        // clear plus addAll fills the owned list, so later changes to the caller's list object do
        // not alter it.
        this.books.clear();
        this.books.addAll(books);
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

}
