/*
 * Binds one RecyclerView list row to a single shelf book: its cover, its title and a progress
 * line. bind hides the row when it has no book or no cover view. Otherwise it fills the title and
 * progress text, then resets and binds the cover in Normal status. Clicks and long clicks on the
 * whole row are forwarded to the listeners given through setListeners, in the same way as the grid
 * cell.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui2.BookImageView.ImageStatus;
import com.torbedor.iReader.bookshelf.ui2.OnItemActionListener;
import com.torbedor.iReader.bookshelf.ui2.RecyclerBookImageView;
import com.torbedor.iReader.tools.BitmapUtil;

import app.bookshelf.listener.BookImageListener;

public class ShelfListBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private BookImageListener listener;
    private OnItemActionListener clickListener;

    public RecyclerBookImageView coverView;
    public TextView titleView;
    public TextView progressView;

    public ShelfListBookHolder(View itemView) {
        super(itemView);
        coverView = (RecyclerBookImageView) itemView.findViewById(R.id.iv_bookself);
        titleView = (TextView) itemView.findViewById(R.id.tv_bookshelf_title);
        progressView = (TextView) itemView.findViewById(R.id.tv_bookshelf_progress);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void bind(BookShelfBook item, int position) {
        if (item == null || coverView == null) {
            itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        coverView.setFolderMode(false);
        // Every bind sets this static flag to false, so binding a row changes state shared outside
        // this holder.
        BookSHUtil.shelfEnabled = false;
        titleView.setText(item.bookName);
        String text;
        // With readProgress 120 and readChapter 100, the format receives 20 and 120, and books
        // that are not local get ・已完结 or ・连载中 appended. When the two are equal, the finished text
        // is joined with the total-count string built from readProgress.
        if (item.readChapter <= 0 || item.readProgress <= 0) {
            text = APP.getString(R.string.book_chap_default);
        } else {
            int left = item.readProgress - item.readChapter;
            if (left == 0) {
                String finishedText = item.isFlagged() ? "已读完" : "已读完最新章节";
                String totalText = String.format(APP.getString(R.string.book_shelf_read_progress_total), item.readProgress);
                text = finishedText + "・" + totalText;
            } else {
                text = String.format(APP.getString(R.string.book_shelf_read_progress), item.readProgress - item.readChapter, item.readProgress);
                if (!item.isLocal()) {
                    text += "・" + (item.isFlagged() ? "已完结" : "连载中");
                }
            }
        }

        progressView.setText(text);
        item.fillEventInfo("book", position, "列表样式", "书架工具区");
        coverView.setItemEvent(item);
        coverView.resetState();
        coverView.addBookItemIfRoom(item);
        String bookPath = PATH.getBookCoverPath(item.uuid);
        // A type 12 book whose alias equals the cover path built from its uuid gets an empty cover
        // path. The book is bound into slot 10.
        String coverPath = item.bookType == 12 && bookPath.equals(item.bookAlias) ? "" : item.bookAlias;
        coverView.bindBookItem(itemView.getContext(), 10, BitmapUtil.getCoverType(item.bookType), coverPath, item.isTop, false, item.isLocked, item.isSelected);
        coverView.setImageStatus(ImageStatus.Normal);
    }

    public void setListeners(BookImageListener listener, OnItemActionListener clickListener) {
        this.listener = listener;
        this.clickListener = clickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (clickListener != null) {
            // The listener always receives the cover view and index 0, not the adapter position.
            // Tracking runs even when no listener is set.
            clickListener.onItemClick(coverView, 0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onImageLongClick(coverView, 0);
            return true;
        }
        // With no listener the long click is not consumed, so further handling still sees it.
        return false;
    }
}
