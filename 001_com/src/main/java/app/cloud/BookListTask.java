/*
 * Fetches one page of the cloud book list and hands it to a BookListCallback. execute installs a
 * listener on the inherited channel and requests the address held in data. Event 6 carries the
 * compressed response bytes into parseBookList, which unzips them, decodes UTF-8, reads the "res"
 * object, and reports either the sorted books with paging counts or an error.
 */
package app.cloud;

import com.torbedor.iReader.cloud3.vo.BookListCallback;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class BookListTask extends CloudTask {
    /**
     * Taken from the latest response's "res.totalPages" and zero until a response is parsed.
     */
    private int totalPages;
    /**
     * Echoed back to onSuccess so the caller can tell which page a result belongs to.
     */
    private int page;
    private BookListCallback listener;

    public BookListTask(BookListCallback listener, int page, String url, String data, String account) {
        super(null, url, data, account);
        this.page = page;
        this.listener = listener;
    }

    private void parseBookList(byte[] buffer) {
        // When isValid() is false the response is dropped with no callback at all.
        if (!isValid()) return;
        ArrayList<CloudBookInfo> bookList = new ArrayList<CloudBookInfo>();
        if (buffer == null || buffer.length <= 0) {
            if (listener != null) {
                listener.onError("云端书籍列表获取失败");
            }
            return;
        }
        try {
            byte[] byteArray = ApkUtil.unzip(buffer);
            String json = new String(byteArray, "UTF-8");
            LOG.I("Cloud", json);
            JSONObject jsonObject = new JSONObject(json);
            JSONObject resObj = jsonObject.optJSONObject("res");
            // getInt throws if the key is missing or not numeric, and a missing "res" leaves
            // resObj null; both end in the catch below and become onError.
            totalPages = resObj.getInt("totalPages");
            int total = resObj.getInt("total");
            JSONArray jsonArray = resObj.getJSONArray("bookList");
            int size = jsonArray == null ? 0 : jsonArray.length();
            LOG.I("LOG", "size:" + size);
            if (size > 0) {
                CloudBookInfo book = null;
                for (int i = 0; i < size; ++i) {
                    JSONObject bookJSON = jsonArray.getJSONObject(i);
                    book = CloudBookHelper.parseCloudBook(bookJSON);

                    // Entries for which parseCloudBook returns null are dropped, so the list can
                    // be shorter than the array.
                    if (book != null) {
                        bookList.add(book);
                    }
                }
                if (bookList.size() > 1) {
                    Collections.sort(bookList, CloudBookHelper.newestBookComparator());
                }
            }

            if (listener != null) {
                listener.onSuccess(page, bookList, totalPages, total);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError("云端书籍列表获取失败");
            }
        }
    }

    @Override
    protected void execute() {
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int action,
                                    Object arg3) {
                switch (action) {
                    case 6:
                        parseBookList((byte[]) arg3);
                        break;
                    // Event 0 reports onError with an empty message rather than the fixed text
                    // used for a bad response.
                    case 0:
                        if (listener != null) {
                            listener.onError("");
                        }
                        break;
                }
            }
        });
        channel.getUrlByteArray(this.data);
    }

    public void setListener(BookListCallback listener) {
        this.listener = listener;
    }
}
