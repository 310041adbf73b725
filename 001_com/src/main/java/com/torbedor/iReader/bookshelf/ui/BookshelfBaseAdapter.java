/*
 * Keeps bookshelf list adapters in step with price-reminder updates and builds the
 * reading-progress caption shown on each book cover. The constructor registers the adapter with
 * the shared BookshelfManager, and every reminder update redraws all rows through
 * notifyDataSetChanged. Subclasses call updateReadProgressLabel while binding a row.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.widget.BaseAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.tools.ABTestUtil;

import java.util.List;

public abstract class BookshelfBaseAdapter extends BaseAdapter implements BookshelfManager.PriceRemindListener {
    public BookshelfBaseAdapter() {
        super();
        BookshelfManager.getInstance().addPriceRemindListener(this);
    }

    /**
     * 执行更新
     */
    @Override
    public void onPriceRemindUpdate(List<PriceRemindBook> books, String from) {
        // The books list and source are ignored; a full redraw makes getView rebind every row from
        // the adapter's own data.
        notifyDataSetChanged();
    }

    @Override
    public void onError() {

    }

    /**
     * 阅读进度设置
     */
    protected void updateReadProgressLabel(BookImageView holder, BookShelfBook book) {
        TextDrawable imgTitle = new TextDrawable();
        // 文字
        String txtTitle;
        // Items of type 31 show their own label. Otherwise the caption comes from the gap between
        // readProgress and lastChapterIndex. Example: readProgress 120 and lastChapterIndex 15
        // give a gap of 105; under the test2 variant that is over 100, so the caption is "读到第15章".
        if (book.getType() == 31) {
            txtTitle = book.getLabel();
        } else if (book.lastChapterIndex > 0 && book.readProgress > 0) {
            if (book.readProgress - book.lastChapterIndex == 0) {
                if (book.downloadType == 1 || book.lastChapterIndex > 0) {
                    if (book.isFlagged()) {
                        txtTitle = "已读完";
                    } else {
                        txtTitle = "已读完最新章节";
                    }
                } else {
                    txtTitle = "未开始阅读";
                }
            } else {
                // Outside the test2 variant, the gap is formatted into the
                // book_shelf_read_progress_grid string resource.
                if (!ABTestUtil.isContinueReadButtonMatch("test2")) {
                    txtTitle = String.format(APP.getString(R.string.book_shelf_read_progress_grid), book.readProgress - book.lastChapterIndex);
                } else {
                    if (book.readProgress - book.lastChapterIndex > 100) {
                        txtTitle = "读到第" + book.lastChapterIndex + "章";
                    } else {
                        txtTitle = "剩" + (book.readProgress - book.lastChapterIndex) + "章未读";
                    }
                }
            }
        } else {
            // Covers a zero or negative lastChapterIndex or readProgress.
            txtTitle = APP.getString(R.string.book_chap_default);
        }
        holder.setTitleLabel(imgTitle, txtTitle);
    }
}
