/*
 * Fetches the cloud shelf list, stores the server's top and bottom tip texts in preferences, and
 * hands the parsed books to a BookListCallback. run fails fast when url is empty and otherwise
 * defers to CloudTask. execute requests the address held in data, and event 6 passes the
 * compressed response into parseShelfList, which unzips it, decodes UTF-8 and reads the "res"
 * object.
 */
package app.cloud;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cloud3.vo.BookListCallback;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ShelfBookListTask extends CloudTask {
    private int totalPages;
    /**
     * Echoed back to onSuccess; no paging counts are read from the response, so the page total and
     * item total are always reported as 0.
     */
    private int page;
    private BookListCallback listener;

    public ShelfBookListTask(BookListCallback listener, int page, String url, String data, String account) {
        super(null, url, data, account);
        this.page = page;
        this.listener = listener;
    }

    private void parseShelfList(byte[] buffer) {
        // When isValid() is false the response is dropped with no callback.
        if (!isValid()) return;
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
            // The tips are saved before the book list is read, so they stay stored even if reading
            // "bookList" fails afterwards; a missing tip is stored as "".
            SPHelper.getInstance().setString("cloud_resume_tip", resObj.optString("topTip", ""));
            SPHelper.getInstance().setString("cloud_footer_tip", resObj.optString("bottomTip", ""));

            // getJSONArray throws when "bookList" is missing, which ends in the catch below and
            // becomes onError.
            JSONArray jsonArray = resObj.getJSONArray("bookList");
            int size = jsonArray == null ? 0 : jsonArray.length();
            LOG.I("LOG", "size:" + size);
            ArrayList<CloudBook> bookList = null;
            // An empty array leaves bookList null, so onSuccess can receive null rather than an
            // empty list.
            if (size > 0) {
                bookList = CloudBookHelper.parseCloudBookList(jsonArray);
            }

            if (listener != null) {
                listener.onSuccess(page, bookList, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError("云端书籍列表获取失败");
            }
        }
    }

    /**
     * Signed out, the user name (kept in url by CloudTask's argument order) is empty and CloudTask
     * answers only its note callback, so the book list reports the failure itself.
     */
    @Override
    public void run() {
        if (StringUtil.isEmpty(url)) {
            if (listener != null) {
                listener.onError("");
            }
            return;
        }
        super.run();
    }

    @Override
    protected void execute() {
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int action,
                                    Object arg3) {
                switch (action) {
                    case 6:
                        parseShelfList((byte[]) arg3);
                        break;
                    // Event 0 reports onError with an empty message rather than the fixed failure
                    // text.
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
