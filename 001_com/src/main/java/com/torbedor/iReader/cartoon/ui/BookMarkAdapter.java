/*
 * Lists a cartoon book's bookmarks, each row showing a chapter label and a page number taken from
 * the bookmark's stored read position. setBookmarks swaps in the list and redraws; until it is
 * called, getCount reports zero. For a bookmark with no summary, getView loads that chapter's head
 * file under bookPath to get the chapter name, and falls back to a formatted chapter number when
 * no head loads.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.List;

public class BookMarkAdapter extends BaseAdapter {

    private Context context;
    private List<BookMark> bookmarks;
    /**
     * Book location used to build the per-chapter head paths when a bookmark has no summary.
     */
    private String bookPath;

    public BookMarkAdapter(Context context, String bookPath) {
        this.context = context;
        this.bookPath = bookPath;
    }

    public void setBookmarks(List<BookMark> bookmarks) {
        this.bookmarks = bookmarks;
        // The list is held, not copied, so later edits to it show only after another notify.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookmarks == null ? 0 : bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && bookmarks != null
                && position < bookmarks.size()) {
            return bookmarks.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && bookmarks != null
                && position < bookmarks.size()) {
            // The id is the bookmark's book id, not its position, and is 0 for an out-of-range
            // position.
            return bookmarks.get(position).mBookID;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cartoon_bookmark_item, null);
            mHolder = new ViewHolder();
            mHolder.chapterText = (TextView) convertView.findViewById(R.id.cartoon_bookmark_chap);
            mHolder.pageText = (TextView) convertView.findViewById(R.id.cartoon_bookmark_page);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Unlike getItem there is no range check here; the list view asks only for positions below
        // getCount.
        BookMark bm = bookmarks.get(position);
        // fix[0] is used as the chapter id and fix[1] as the page number; a parse giving {3, 12}
        // shows chapter 3's label and page 12.
        int[] fix = CartoonUtil.parseReadPosition(bm.mPositon);

        String description = bm.mSummary;
        if (description == null || "".equals(description)) {
            String headPath = PATH.getCartoonPaintHeadPath(bookPath, String.valueOf(fix[0]));
            // When no head loads, the row shows a formatted chapter number instead of a name.
            CartoonPaintHead head = CartoonHeadManager.getInstance().loadHead(headPath);
            if (head != null) {
                description = head.mChapName;
            } else {
                description = String.format(APP.getString(R.string.cartoon_read_bookmark_chapter), fix[0]);
            }
        }
        mHolder.chapterText.setText(description);
        mHolder.pageText.setText(String.format(APP.getString(R.string.cartoon_read_bookmark_page), fix[1]));

        // 加上tag作为view content描述，方便获取view的页码
        convertView.setTag(R.id.tag_key, bm);
        return convertView;
    }

    /**
     * Caches the two text views per row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView chapterText;
        TextView pageText;
    }
}
