package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;

import java.util.ArrayList;

/**
 * The replenish part of a book list's detail page: the first books that readers added to the
 * list by a reply ({@link BeanReplenishBook}), with name, author, who added it and its likes. A
 * tap opens the book's detail page; the full list with covers and comments is
 * {@link BooklistReplenishAdapter} on ActivityDetailReplenishMore.
 */
public class ReplenishBookAdapter extends BaseBeanAdapter<AbsBeanDetail> {

    /** Name of the book list and whether readers may add to it, as the "more" page gets them. */
    protected String bookListName;
    protected String canAdd;

    public ReplenishBookAdapter(Context context, ArrayList<AbsBeanDetail> books, String listId,
            String bookListName, String canAdd) {
        super(context, books, listId);
        this.bookListName = bookListName;
        this.canAdd = canAdd;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root's XML layout params are dropped; hence the
            // lint suppression.
            convertView = mInflater.inflate(R.layout.booklist_detail_replenish_item2, null);
        }
        TextView tagText = (TextView) convertView.findViewById(R.id.tag_tv);
        TextView bookNameText = (TextView) convertView.findViewById(R.id.booklist_replenish_bookname);
        TextView authorText = (TextView) convertView.findViewById(R.id.booklist_author_name);
        TextView fromText = (TextView) convertView.findViewById(R.id.booklist_from_name);
        TextView commentText = (TextView) convertView.findViewById(R.id.replenish_comment_tv);
        TextView likeNumText = (TextView) convertView.findViewById(R.id.booklist_like_num_tv);
        // Tag and comment are hidden on every bind, recycled views included; this compact row
        // never shows them.
        tagText.setVisibility(View.GONE);
        commentText.setVisibility(View.GONE);

        Object item = getItem(position);
        // Items that are not a BeanReplenishBook keep the names and counts a recycled view last
        // showed; only tag and comment are reset.
        if (!(item instanceof BeanReplenishBook)) {
            return convertView;
        }
        final BeanReplenishBook book = (BeanReplenishBook) item;
        bookNameText.setText(PATH.getBookNameNoQuotation(book.mBookName));
        // A null author or nickname shows as the text "null" after the label.
        authorText.setText(APP.getString(R.string.book_detail_author) + book.mAuthor);
        fromText.setText(APP.getString(R.string.booklist_detail_from) + book.mNickName);
        likeNumText.setText("" + book.mLikeNumber);
        // A new listener is set on every bind and captures this position's book, so a recycled row
        // opens the right one.
        convertView.findViewById(R.id.booklist_repelenish_center_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // An id containing 'ISBN:' or 'isbn:' opens the ISBN detail page; other casings
                // such as 'Isbn:', and null ids, go to openBookDetail.
                if (book.mBookId != null && (book.mBookId.contains("ISBN:") || book.mBookId.contains("isbn:"))) {
                    BookDetailOpener.openIsbnBookDetail(book.mBookId);
                } else {
                    BookDetailOpener.openBookDetail(book.mBookId);
                }
                // The tap is reported to analytics after the page has been asked to open.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }
}
