/*
 * Shows one ranked shelf-recommendation book in a row and forwards taps on that row. bindItem tags
 * the book with exposure-tracking fields, then fills the cover, rank badge, name, description,
 * reason and rating. It also stores the book and its position, and onClick later passes both to
 * the ItemEventListener set through setClickListener. A click therefore reports whatever was bound
 * last. The cover comes from VolleyLoader's memory cache when present; otherwise an asynchronous
 * request's callbacks set the fetched bitmap or a default cover.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.vellelor.iReaderFree.R.ViewIds;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui2.RecommendCoverView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.BitmapUtil;

import app.bookshelf.listener.ItemEventListener;

import app.bookshelf.model.ShelfRecommendBook;

public class ShelfRecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private RecommendCoverView coverView;
    private TextView positionView;
    private TextView nameView;
    private TextView descView;
    private TextView reasonView;
    private TextView rateView;
    private TextView rateStrView;
    private ShelfRecommendBook item;
    private int position;
    private ItemEventListener clickListener;

    public ShelfRecommendHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(ViewIds.Id_recommend_list_cover);
        positionView = itemView.findViewById(ViewIds.Id_recommend_book_position);
        nameView = itemView.findViewById(ViewIds.Id_recommend_book_name);
        descView = itemView.findViewById(ViewIds.Id_recommend_book_desc);
        reasonView = itemView.findViewById(ViewIds.Id_recommend_book_reason);
        rateView = itemView.findViewById(ViewIds.Id_recommend_book_rate);
        rateStrView = itemView.findViewById(ViewIds.Id_recommend_book_rate_str);
        reasonView.setBackground(Util.getShapeRoundBg(0x00000000, 0x00000000,
                Util.dipToPixel2(2), 0x33FFD76E));
        // The whole row is the click target, and this holder handles the click.
        itemView.setOnClickListener(this);
    }

    public void bindItem(ShelfRecommendBook book, int position) {
        final ShelfRecommendBook item = book;
        // A null book hides the row with GONE, so it takes no space. The item and position from
        // the previous bind stay stored and are still what onClick would report.
        if (book == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        this.item = book;
        this.position = position;
        // These setters fill the book's exposure-tracking fields with its id as text, a fixed
        // type, its list position and its name. They run before the cover view receives the book
        // as its exposure event.
        item.setItemId(String.valueOf(item.bookId));
        item.setItemType("book");
        item.setPosNumber(position);
        item.setResStyle(item.bookName);
        item.setShowLocation("书架推荐区");
        coverView.setExposeEvent(item);
        // The cover URL built with argument 9 serves as the cache key. The download goes to
        // picUrl, or to the URL built with argument 0 when picUrl is empty. A later bind of the
        // same book therefore finds the bitmap under this key whatever address fetched it.
        final String url = BookshelfSyncManager.buildCoverUrl(9, item.bookId);
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(url);
        if (BitmapUtil.isInvalid(bitmap)) {
            String picUrl = item.picUrl;
            if (TextUtils.isEmpty(picUrl)) {
                picUrl = BookshelfSyncManager.buildCoverUrl(0, item.bookId);
            }
            VolleyLoader.getInstance().get(picUrl, url, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                    // Only an error whose cache key matches this request's url swaps in the
                    // default cover. A null error leaves the cover as it was.
                    if (error != null && error.mCacheKey.equals(url)) {
                        Bitmap tempBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.cover_default);
                        coverView.setImageBitmap(tempBitmap);
                    }
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // A valid bitmap is shown only when its key matches url. An invalid bitmap
                    // falls back to the default cover whatever its key. A valid bitmap under a
                    // different key changes nothing.
                    if (!BitmapUtil.isInvalid(response.mBitmap) &&
                            response.mCacheKey.equals(url)) {
                        coverView.setImageBitmap(response.mBitmap);
                    } else if (BitmapUtil.isInvalid(response.mBitmap)) {
                        Bitmap tempBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.cover_default);
                        coverView.setImageBitmap(tempBitmap);
                    }
                }
            });
        } else {
            coverView.setImageBitmap(bitmap);
        }

        // The rank is shown one-based, so position 0 displays 1. Positions 0, 1 and 2 each get
        // their own badge background, and every later rank shares the default one.
        positionView.setText(String.valueOf(position + 1));
        if (position == 0) {
            positionView.setBackgroundResource(R.drawable.ic_shelf_recommend_bg_first);
        } else if (position == 1) {
            positionView.setBackgroundResource(R.drawable.ic_shelf_recommend_bg_second);
        } else if (position == 2) {
            positionView.setBackgroundResource(R.drawable.ic_shelf_recommend_bg_third);
        } else {
            positionView.setBackgroundResource(R.drawable.ic_shelf_recommend_bg_default);
        }
        nameView.setText(item.bookName);
        descView.setText(item.getDescriptionLine());
        if (TextUtils.isEmpty(item.recommendText)) {
            // INVISIBLE rather than GONE keeps the space the label occupies.
            reasonView.setVisibility(View.INVISIBLE);
        } else {
            reasonView.setVisibility(View.VISIBLE);
            reasonView.setText(item.recommendText);
        }

        if (TextUtils.isEmpty(item.bookRating)) {
            rateView.setVisibility(View.INVISIBLE);
            rateStrView.setVisibility(View.INVISIBLE);
        } else {
            rateView.setText(item.bookRating);
            // The rating value and its caption are shown or hidden together.
            rateStrView.setVisibility(View.VISIBLE);
            rateView.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(ItemEventListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Without a listener the click is still reported to the analytics helper.
        if (clickListener != null) {
            clickListener.onItemAction(v, position, item);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
