/*
 * Paged screen listing the supplementary books of a book list, built on the generic load-more
 * base. It reads the list id, name, add flag and a starting total from the launching intent,
 * creates the supplementary-books adapter and requests each page through a new BookListRequest. An
 * OK response is parsed into hot and new entries, and the total and the adapter's newest-entry
 * position are set from them. The page's books are then appended and counted toward that total.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 书单详情页补充书籍更多列表
 */

public class ActivityDetailReplenishMore extends AbsActivityDetailLoadMore {

    private String bookListName;
    private String canAdd;

    @Override
    protected BaseBeanAdapter createAdapter() {
        // Runs during super.onCreate, so bookListId, bookListName and canAdd must already be read
        // from the intent; the adapter starts with no data.
        return new BooklistReplenishAdapter(this, null, bookListId, bookListName,canAdd);
    }

    @Override
    protected void onHttpResult(Object obj) {
        // A null payload, a msg other than OK or a parse error leaves both the list and the paging
        // state unchanged.
        if (obj != null) {
            String result = (String) obj;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if ("OK".equalsIgnoreCase(jsonObject.getString("msg"))) {
                    BookListResult wrap = BooklistJsonParser
                            .parseReplenishPage(jsonObject.getJSONObject("body"));
                    // E.g. 4 hot and 30 new entries give totalCount 34, with the newest entries
                    // starting at position 4.
                    int index = wrap.mHotCount;
                    // The hot entries come first, so the newest start at index. The total is the
                    // hot plus the new entries, replacing the intent's totalCount once the first
                    // page arrives.
                    totalCount = wrap.mNewCount + index;
                    ((BooklistReplenishAdapter) adapter).setNewestPosition(index);
                    ArrayList<BeanReplenishMoreBook> books = wrap.mBooks;
                    // Appending and counting happen only when the parsed page has a book list.
                    if (books != null) {
                        setData(books);
                        updateLoaded(wrap.mBooks.size());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void requestPage(int pageIndex, OnHttpsEventListener listener) {
        // A new request object is made for each page, and pageIndex comes from the base class.
        new BookListRequest().requestReplenishPage(bookListId, pageIndex, listener);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.booklist_detail_books_more);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_replenish));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace markers bracket the lifecycle calls: true is sent before the superclass method and
        // false after it.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onCreate",
                true);
        // Extras are read before super.onCreate, because the base onCreate creates the adapter and
        // requests the first page using them. The intent's totalCount is the total until
        // onHttpResult replaces it.
        Intent intent = getIntent();
        totalCount = intent.getIntExtra("totalCount", 0);
        bookListId = intent.getStringExtra("bookListId");
        bookListName = intent.getStringExtra("bookListName");
        canAdd = intent.getStringExtra("canAdd");
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onCreate",
                false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onRestart",
                true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onRestart",
                false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onResume",
                true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onResume",
                false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onStart",
                true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onStart",
                false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
