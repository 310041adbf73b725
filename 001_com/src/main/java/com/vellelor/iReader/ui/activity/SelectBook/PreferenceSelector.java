/*
 * Picks the starter books for a reader's chosen categories: it asks the server, merges the reply
 * with the books listed in an XML resource, and then either opens a book or goes to the next page.
 * attach must be called first; it builds the HTTP listener and the broadcast task, then runs
 * preferenceComplete in automatic mode. A request's reply is parsed into categoryList, bookList
 * and the go* targets. sendGoShelfMsg queues message 180, and the handler then runs
 * mergeLocalAndServerData, which queues 183; that message runs finishSelect. All queued work goes
 * through the one Handler, so the merge and finish steps run on the thread that built this object.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReaderFree.R;
import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AndroidIdCipher;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPreferenceHelper;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfInternalFileManager;
import com.torbedor.iReader.bookshelf.ui.ShelfRecBookDownloader;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import app.ixbebex.FeeDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 功能：负责选男女内置书籍请求、合并、入库。
 */
public class PreferenceSelector {
    /**
     * Tag used for every log line in this class.
     */
    public static final String LOG_TAG = "common_reyun";

    /**
     * 发起请求后进入书架前的最小间隔（毫秒）
     */
    private static final int MIN_INTERVAL_MS = 1190; // 1.19秒

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the PreferenceSelector; that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Queued with a delay by sendFinishMsg after a merge; it runs the final navigation
                // and records the version.
                case 183: // 选书结束
                    LOG.E(LOG_TAG, "handleMessage MSG_SELECTBOOK_FINISH 关闭当前activity");
                    finishSelect();
                    break;


                // Queued by sendGoShelfMsg at least MIN_INTERVAL_MS after the request, so the
                // merge reads whatever the reply has put into the lists by then.
                case 180: // 进入书架
                    LOG.I(LOG_TAG, "MSG_SELECTBOOK_GOTO_BOOKSHELF  startMergeLocalAndServerData");
                    mergeLocalAndServerData();
                    break;

                case 184: // 直接打开书
                    LOG.E(LOG_TAG, "handleMessage MSG_SELECTBOOK_AND_DIRECTLY_OPEN_BOOK 直接打开书，选男女自动选择");
                    // openedBook is set here so that finishSelect does not open the same launch
                    // book a second time.
                    if (AppConfig.hasLaunchBook()) {
                        openedBook = true;
                        AppConfig.openLaunchBook();
                    }
                    // sendDirectOpen puts its value in arg1, and here it is used as the category
                    // bit mask for preferenceComplete.
                    int arg1 = msg.arg1;
                    preferenceComplete(true, arg1);

                    break;
            }
            super.handleMessage(msg);
        }
    };

    public Handler getHandler() {
        return handler;
    }

    /**
     * Passed to ChannelManager as the callback for the async channel change; the weak reference
     * lets the activity be collected while the request is running.
     */
    private static class GuideBroadcastTask implements Runnable {
        private WeakReference<Activity> activityRef;

        public GuideBroadcastTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Activity activity = activityRef.get();
            LOG.D(LOG_TAG, "请求频道配置结束：SelectBookActivity 弱引用存在：" + (activity != null));
            // The broadcast is sent only while the activity is alive and not finishing.
            if (activity != null && !activity.isFinishing()) {
                LOG.D(LOG_TAG, "sendBroadcast:SELECT_PREFERENCE_CHANGE_ACTION");
                Intent intent = new Intent();
                intent.setAction("com.torbedor.iReader.dj.guidePreference");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Inner (non-static) class, because both events call back into this selector's sendGoShelfMsg
     * and parseResult.
     */
    private class HttpEventHandler implements OnHttpEventListener {
        private WeakReference<Activity> activityRef;

        public HttpEventHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onHttpEvent(AbsHttpChannel channel, int eventId, Object data) {
            Activity activity = activityRef.get();
            // When the activity is gone the event is dropped, and no merge or finish is queued
            // from it.
            if (activity == null) {
                return;
            }
            switch (eventId) {
                // On failure the merge still runs, using whatever lists are already filled, which
                // may be empty.
                case 0: // 请求失败
                    sendGoShelfMsg(); // 失败也尝试进入书架
                    SensorsDataHelper.noopLaunchTrack(1, 1, "fail", "网络问题", "", 2);
                    break;
                case 5: // 请求完成
                    String result = (String) data;
                    LOG.W(LOG_TAG, "内置书请求result:" + result);
                    SensorsDataHelper.noopLaunchTrack(1, 1, "sucess", "", "", 2);
                    // Drops a merge queued earlier, so the one queued after parseResult is the
                    // only one and it sees the parsed lists.
                    getHandler().removeMessages(180);
                    parseResult(result);
                    sendGoShelfMsg();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set in attach; requestBookByCategories hands it to each new HttpChannel.
     */
    private OnHttpEventListener httpListener;
    private GuideBroadcastTask refreshTask;

    /**
     * Time the last request was sent in ms; stays 0 until the first request, which sendGoShelfMsg
     * handles as its own case.
     */
    private long requestTime;
    /**
     * Set only by shouldRequest for an automatic -1 call and never cleared; while set, category
     * books are kept whatever categories the server echoes back.
     */
    private boolean allCategories;

    /**
     * Book ids read from the raw internal_books resource by parseInternalBooks; a new list is made
     * only in initState.
     */
    private ArrayList<Integer> bookIds;
    /**
     * Category books from the latest reply; cleared at the start of each parseCategoryJson.
     */
    private List<CategoryItem> categoryList;
    private List<CategoryItem> bookList;

    // 后台返回信息，点击完成跳转匹配
    private String goTab;
    private String goCmd;
    private String goUrl;
    private String goSearch;
    /**
     * True when the activity was started without intent data; only then does finishSelect open a
     * book or follow the go* targets.
     */
    private boolean noLaunchIntent;

    /**
     * Set when message 184 has already opened the launch book.
     */
    private boolean openedBook;

    // 当前选择Categorys
    private String currentCategories;

    /**
     * Synchronized so that two replies cannot interleave while clearing and refilling
     * categoryList; bookList is appended to and not cleared.
     */
    private synchronized void parseCategoryJson(String json) {
        try {
            categoryList.clear();
            SensorsDataHelper.noopLaunchTrack(1, 2, "sucess", "", "", 2);
            JSONObject response = new JSONObject(json);
            // 返回推荐书
            if (response.has("categories")) {
                String returnCategroies = response.optString("categories");
                // Category books are used only if the reply echoes the categories of the last
                // request, e.g. request "1,3" and reply "1,3"; a reply for older categories is
                // ignored unless allCategories is set.
                if ((currentCategories != null && currentCategories.equals(returnCategroies)) || allCategories) {
                    parseCategoryBooks(response.optJSONArray("books"), categoryList);
                }
            }
            // 返回内置书
            if (response.has("bookList")) {
                // getJSONArray throws if bookList is not an array; the catch below then keeps the
                // fields parsed so far, and the go* fields after it stay unset.
                parseBookList(response.getJSONArray("bookList"), bookList);
            }
            // 前往哪儿TAB
            if (response.has("goTab")) {
                goTab = response.optString("goTab");
            }
            // 执行JS cmd
            if (response.has("cmd")) {
                goCmd = response.optString("cmd");
            }
            // 进入 url 或者 跳转关键字
            if (response.has("goUrl")) {
                goUrl = response.optString("goUrl");
            }
            if (response.has("goSearch")) {
                goSearch = response.optString("goSearch");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the merged result in four stages: drop books already listed internally, queue server
     * books for download, delete unselected internal books, then fetch the remaining category
     * books. The parameters categoryList and bookList hide the fields of the same name and hold
     * the unwrapped BookEntry lists. Returns true only when a server book is marked open, fewer
     * than 10 launches have been counted and there was no external intent.
     */
    private boolean applyBookChanges(List<Integer> notSelectedBooks, List<BookEntry> repeatedBooks, List<BookEntry> categoryList, List<BookEntry> bookList) {
        boolean autoLaunchReader = false;
        if (null != repeatedBooks && repeatedBooks.size() > 0) {  // 服务返回的是在内置列表中
            for (int i = 0; i < repeatedBooks.size(); i++) {
                BookEntry localSelectBook = repeatedBooks.get(i);
                // The entries in repeatedBooks are the same objects taken from these lists in
                // mergeLocalAndServerData, so remove finds them.
                categoryList.remove(localSelectBook); // 在内置列表中需要过滤
                bookList.remove(localSelectBook);
                // An internal book marked open becomes the launch book with the source code 8; if
                // several are marked, the last one wins.
                if (localSelectBook.isOpen) { // 打开内置
                    Bundle bundle = new Bundle();
                    bundle.putString("Source", localSelectBook.source);
                    AppConfig.setLaunchBook(localSelectBook.bookId, 8, bundle);
                }
            }
        }

        if (null != bookList && bookList.size() > 0) { // 服务返回正常队列
            for (int i = 0; i < bookList.size(); i++) {
                BookEntry categoryItem = bookList.get(i);
                // Only the first category entry with the same id is removed, so a server book is
                // not fetched a second time through the category path.
                for (int j = 0; j < categoryList.size(); j++) {
                    BookEntry localSelectBook = categoryList.get(j);
                    if (categoryItem.bookId == localSelectBook.bookId) {
                        categoryList.remove(j);
                        break;
                    }
                }
                // The entry is copied into a new BookEntry with bookUrl moved into downloadUrl,
                // which is the field the downloader reads.
                BookEntry item = new BookEntry();
                item.bookName = categoryItem.bookName;
                item.downloadUrl = categoryItem.bookUrl;
                item.bookId = categoryItem.bookId;
                item.bookType = categoryItem.bookType;
                ShelfRecBookDownloader.getInstance().addBook(item);
                // An open server book becomes the launch book with the source code 9, replacing
                // any internal launch book set above.
                if (categoryItem.isOpen) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Source", categoryItem.source);
                    AppConfig.setLaunchBook(categoryItem.bookId, 9, bundle);
                    autoLaunchReader = (AppConfig.launchCount < 10 && noLaunchIntent);
                    SensorsDataHelper.noopLaunchTrack(1, 3, "sucess", "", String.valueOf(categoryItem.bookId), 2);
                }
            }
        }

        // Internal books the server did not return are deleted from the database, except those the
        // internal file manager does not list and the current launch book.
        if (null != notSelectedBooks && notSelectedBooks.size() > 0) {

            List<Integer> booklist = BookshelfInternalFileManager.getInstance().getInternalBookIds();
            for (int i = 0; i < notSelectedBooks.size(); i++) {
                int bookId = notSelectedBooks.get(i);
                if (null != booklist && booklist.contains(bookId) && bookId != AppConfig.launchBookId) {
                    DBAdapter.getInstance().deleteBookByBookId(bookId);
                }
            }
        }

        // What is left in categoryList is only the category books not already internal and not in
        // the server list.
        for (int i = 0; i < categoryList.size(); i++) {
            BookEntry picBookItem = categoryList.get(i);
            // Comic books (catalog type 2) are created on the shelf by id and never downloaded
            // here; this happens even when fileName is empty.
            if (picBookItem.catalogType == 2) { // 漫画
                CartoonUtil.createBookIfAbsent(String.valueOf(picBookItem.bookId), 1, 1, FILE.getNameNoPostfix(picBookItem.fileName), 1);
                continue;
            }
            // A non-comic book without a file name has no target path, so it is skipped.
            if (TextUtils.isEmpty(picBookItem.fileName)) {
                continue;
            }
            try {

                SensorsDataHelper.trackJoinBookshelf(String.valueOf(picBookItem.bookId), false, null);
                // Book type 1 is downloaded as a whole chapter package through the fee dispatcher.
                if (picBookItem.bookType == 1) {
                    // 章节包整本下载
                    IxbeBexFeeInfo info = new IxbeBexFeeInfo();
                    info.bookName = picBookItem.bookName;
                    info.bookId = picBookItem.bookId;
                    info.downloadURL = picBookItem.bookUrl;
                    info.startIndex = 1;
                    // startIndex 1 to endIndex -1 asks for the range from the first chapter to the
                    // end.
                    info.endIndex = -1;
                    BookCatalog book = new BookCatalog();
                    book.bookId = picBookItem.bookId;
                    book.bookType = picBookItem.bookType;
                    FeeDispatcher.getInstance().dispatchIxbeBexSimple(book, 7, info);
                } else {
                    // The file name comes URL-encoded from the server, e.g. "a%20b.epub" becomes
                    // "a b.epub" under the book directory.
                    String nameDecoder = URLDecoder.decode(picBookItem.fileName, "utf-8");
                    String bookDir = PATH.getBookDir();
                    String downloadFilePath = bookDir + nameDecoder;
                    // A decoded name that leaves the book directory, such as "../x.epub", is
                    // skipped rather than downloaded.
                    if (!isInsideDir(bookDir, downloadFilePath)) {
                        continue;
                    }
                    HashMap<String, Object> ext = new HashMap<String, Object>();
                    ext.put("getDRMAuth", false);
                    ext.put("bookVersion", 0);
                    ext.put("resourceName", picBookItem.genreName);
                    ext.put("resourceId", picBookItem.genreId);
                    ext.put("resourceType", picBookItem.catalogType);
                    ext.put("resourceVersion", picBookItem.orderId);
                    ext.put("notShowToast", true);
                    FeeDownloadManager.getInstance().downloadChapterWithFee(picBookItem.bookId, downloadFilePath, 0, "", picBookItem.bookUrl, ext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return autoLaunchReader;
    }

    /**
     * Compares canonical paths, so ".." parts and symlinks are resolved before the check. Example:
     * base "/sdcard/books" and path "/sdcard/books/../x" resolve to "/sdcard/books/" and
     * "/sdcard/x", so the result is false. A null base is treated as the current directory, and an
     * IOException goes to the caller's catch.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String basePath = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
        // The trailing separator stops a sibling such as "/sdcard/booksX/y" from passing the
        // prefix test.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // The target does not need to exist; getCanonicalPath still resolves it.
        String targetPath = new File(path).getCanonicalPath();
        return targetPath.startsWith(basePath);
    }

    /**
     * Appends to bookIds the id of every BookId element in the raw XML resource. The parser is
     * namespace aware, so localName holds the element name without a prefix.
     */
    private void parseInternalBooks() {
        InputStream is = null;
        try {
            Resources res = APP.getAppContext().getResources();
            is = res.openRawResource(R.raw.internal_books);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(is, new DefaultHandler() {
                @Override
                public void endDocument() throws SAXException {
                    super.endDocument();
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {
                    super.endElement(uri, localName, qName);
                }

                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    super.startElement(uri, localName, qName, attributes);
                    // The id is read from the element's first attribute, by position and not by
                    // name.
                    String value = attributes.getValue(0);
                    // Only BookId elements are used; for others the attribute value is read and
                    // ignored.
                    if (localName.equals("BookId")) {
                        bookIds.add(Integer.parseInt(value));
                    }
                }

                @Override
                public void startPrefixMapping(String prefix, String uri)
                        throws SAXException {
                    super.startPrefixMapping(prefix, uri);
                }

            });
        } catch (Exception e) {
            // Any error, such as a non-numeric id, stops the parse; the ids added before it stay
            // in bookIds.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Turns each object in the server's bookList into a CategoryItem that wraps a BookEntry.
     * Missing numeric keys become 0 and missing strings become "", as optInt and optString do.
     */
    private void parseBookList(JSONArray array, List<CategoryItem> list) throws JSONException {
        CategoryItem item;
        BookEntry bookItem;
        // A null array gives length 0, so nothing is added.
        int alength = array == null ? 0 : array.length();
        for (int j = 0; j < alength; j++) {
            JSONObject ojsonObject = array.getJSONObject(j);
            if (ojsonObject == null) {
                continue;
            }

            item = new CategoryItem();
            bookItem = new BookEntry();

            bookItem.bookId = ojsonObject.optInt("bookId");
            bookItem.bookType = ojsonObject.optInt("bookType");
            bookItem.encStr = ojsonObject.optString("encStr");
            // Only the value 1 counts as open; any other number or a missing key means not open.
            bookItem.isOpen = ojsonObject.optInt("isOpen") == 1;
            bookItem.bookName = ojsonObject.optString("bookName");
            bookItem.bookUrl = ojsonObject.optString("bk_url");
            bookItem.source = ojsonObject.optString("source");
            item.entry = bookItem;
            list.add(item);
        }

    }

    /**
     * Same wrapping as parseBookList, but for the category books, which use bk_* keys and also
     * carry the category name, file name and catalog data.
     */
    private void parseCategoryBooks(JSONArray array, List<CategoryItem> list) throws JSONException {
        CategoryItem item;
        BookEntry bookItem;
        int alength = array == null ? 0 : array.length();
        for (int j = 0; j < alength; j++) {
            JSONObject ojsonObject = array.getJSONObject(j);
            if (ojsonObject == null) {
                continue;
            }
            item = new CategoryItem();
            bookItem = new BookEntry();
            // The category name goes on the wrapper, and the book fields go on the entry.
            item.categoryName = ojsonObject.optString("category_name");

            bookItem.bookId = ojsonObject.optInt("bk_id");
            bookItem.bookType = ojsonObject.optInt("bk_type");
            bookItem.bookName = ojsonObject.optString("bk_name");
            bookItem.bookUrl = ojsonObject.optString("bk_url");
            bookItem.fileName = ojsonObject.optString("file_name");
            bookItem.isEpubSerial = ojsonObject.optInt("is_epub_serial") == 1;

            // Catalog type is read whenever bk_catalog exists; genre and order fields only when it
            // has a data object, otherwise they keep the BookEntry defaults.
            JSONObject catalog = ojsonObject.optJSONObject("bk_catalog");
            if (catalog != null) {
                JSONObject data = catalog.optJSONObject("data");
                bookItem.catalogType = catalog.optInt("type");
                if (data != null) {
                    bookItem.genreName = data.optString("genreName");
                    bookItem.genreId = data.optInt("genreId");
                    bookItem.orderId = data.optInt("orderId");
                }
            }
            item.entry = bookItem;
            list.add(item);
        }
    }

    /**
     * Unwraps the response envelope: only code 0 passes the body string on. A missing code
     * defaults to -1, so the reply is ignored.
     */
    private void parseResult(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code", -1);
            if (code == 0) {
                String body = object.optString("body");
                parseCategoryJson(body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the category request with the device, channel and version parameters, the signed
     * account fields and, when filterPreference is set, source=client. It also saves the gender
     * and stamps requestTime, which sendGoShelfMsg uses to keep the minimum wait.
     */
    private void requestBookByCategories(String categories, boolean filterPreference) {
        // The iReader_version preference is written in finishSelect, so a repeat of the same
        // categories after a finished selection only queues the go-shelf step.
        if (categories != null && categories.equals(currentCategories) && !TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""))) {
            // 相同类别且已记录版本时不再请求，直接进入书架
            sendGoShelfMsg();
            return;
        }
        // Stored before the request so parseCategoryJson can match the categories echoed in the
        // reply.
        currentCategories = categories;
        HttpChannel ch = new HttpChannel();
        StringBuilder sb = new StringBuilder();
        sb.append("&channel=").append(Device.CHANNEL_ID);
        sb.append("&version=").append(Device.APP_UPDATE_VERSION);
        sb.append("&categories=").append(categories);
        sb.append("&androidIdE=").append(AndroidIdCipher.encrypt(DeviceInfor.getAndroidId()));
        sb.append("&pAndroidIdE=").append(AndroidIdCipher.encrypt(com.torbedor.iReader.tools.DeviceIdUtil.getAndroidId(IreaderApplication.getInstance())));
        sb.append("&sex=1");
        sb.append("&aaid="+ ZIDManager.getInstance().getZID(APP.getAppContext()));

        try {
            sb.append("&model=").append(URLEncoder.encode(DeviceInfor.mModelNumber, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("&model=" + "abc");
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(headers);
        // The signed header map is added to the query as a sorted parameter string, in addition to
        // the raw fields above.
        sb.append("&").append(Util.getSortedParamStr(headers));

        if (filterPreference) {
            sb.append("&").append("source=client");
        }

        LOG.I("LOG", "categories: " + categories);
        // Each request uses a new channel but the same listener, so every reply goes to the
        // handler built in attach.
        ch.setOnHttpEventListener(httpListener);
        String urlAppend = URL.URL_GET_BOOK_CLASSFY_V5400 + sb.toString();
        ch.getUrlString(URL.appendURLParam(urlAppend));
        if (PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "选男女请求:" + URL.appendURLParam(urlAppend));
        }
        // saveGender reads the same category string, so it gets 1 or 2 only for a single-category
        // request.
        saveGender(categories);
        requestTime = System.currentTimeMillis();
        // A merge queued earlier is dropped here; the reply or a later sendGoShelfMsg queues it
        // again.
        getHandler().removeMessages(180);
    }

    /**
     * refreshTask sends the guide broadcast once ChannelManager has applied the categories.
     */
    private void updateBookLibrary(String categories) {
        ChannelManager.getInstance().selectPreferenceAsync(categories, refreshTask);
    }

    /**
     * Maps the category string to the stored UserGender value: "1" gives 1 and "2" gives 2.
     * Anything else, including "1,2" or "", gives 0 and is reported as skipped.
     */
    private void saveGender(String gender) {
        int g = 0;
        if ("1".equals(gender)) {
            g = 1;
            SensorsDataHelper.profileSetOne("preference_selected", "男生");
        } else if ("2".equals(gender)) {
            g = 2;
            SensorsDataHelper.profileSetOne("preference_selected", "女生");
        } else {
            g = 0;
            SensorsDataHelper.profileSetOne("preference_selected", "跳过");
        }
        SPHelper.getInstance().setInt("UserGender", g);
    }

    /**
     * Removing first keeps at most one finish message pending, so a repeated merge does not run
     * finishSelect twice.
     */
    private void sendFinishMsg(long delay) {
        LOG.E(LOG_TAG, "sendFinishMsg---delay " + delay);
        getHandler().removeMessages(183);
        getHandler().sendEmptyMessageDelayed(183, delay);
    }

    /**
     * Queues the merge so that at least MIN_INTERVAL_MS passes between sending the request and
     * entering the shelf.
     */
    private void sendGoShelfMsg() {
        LOG.E(LOG_TAG, "sendGoShelfMsg");
        //重复调用时，转移到最后一个
        getHandler().removeMessages(180);
        long time = System.currentTimeMillis();
        // With no request sent yet (requestTime still 0), the full interval is used.
        if (requestTime == 0) {
            // 极端情况：sendGoShelfMsg方法执行时requestTime还没有被赋值
            LOG.E(LOG_TAG, "sendGoShelfMsg---未发起请求 mRequestTime==0");
            getHandler().sendEmptyMessageDelayed(180, MIN_INTERVAL_MS);
            return;
        }
        long interval = time - requestTime;
        // Example: a call 1000 ms after the request waits the remaining 190 ms; after 1190 ms or
        // more it runs at once.
        if (interval < MIN_INTERVAL_MS) {
            LOG.E(LOG_TAG, "sendGoShelfMsg---间隔时间未达最小时间线 ");
            getHandler().sendEmptyMessageDelayed(180, MIN_INTERVAL_MS - interval);
        } else {
            LOG.E(LOG_TAG, "sendGoShelfMsg---立刻进入书架 ");
            getHandler().sendEmptyMessage(180);
        }
    }

    /**
     * Runs on the handler thread. It reloads the internal ids and unwraps both server lists into
     * BookEntry lists. It then sorts each internal id as returned by the server or not selected,
     * hands the result to applyBookChanges, reports the event and queues the finish.
     */
    private void mergeLocalAndServerData() {
        // parseInternalBooks appends to bookIds, so each merge adds the ids again to the list kept
        // from earlier merges.
        parseInternalBooks();
        List<Integer> notSelectedBooks = new ArrayList<Integer>();
        List<BookEntry> repeatedBooks = new ArrayList<BookEntry>();

        List<BookEntry> localCateBooks = new ArrayList<>();
        List<BookEntry> serverBooks = new ArrayList<>();

        // Both fields are filled by the network reply; here only their entries are copied, so
        // applyBookChanges can remove items without changing the fields.
        if (categoryList.size() > 0) {
            for (CategoryItem item : categoryList) {
                localCateBooks.add(item.entry);
            }
        }

        if (bookList.size() > 0) {
            for (CategoryItem item : bookList) {
                serverBooks.add(item.entry);
            }
        }

        // Ids are sorted only when there are internal ids and the server returned at least one
        // book; otherwise both lists stay empty and no internal book is deleted.
        if (bookIds.size() > 0 && (localCateBooks.size() != 0 || serverBooks.size() != 0)) {
            // 找出内置书中与返回书重复的以及未被选中的
            for (int bookId : bookIds) {
                // An id that is in both server lists is added to repeatedBooks twice, once from
                // each list.
                boolean fround = false;
                for (BookEntry li : localCateBooks) {
                    if (li.bookId == bookId) {
                        repeatedBooks.add(li);
                        fround = true;
                        break;
                    }
                }
                for (BookEntry lb : serverBooks) {
                    if (lb.bookId == bookId) {
                        repeatedBooks.add(lb);
                        fround = true;
                        break;
                    }
                }
                // An internal id that is in neither list is marked for deletion in
                // applyBookChanges.
                if (!fround) {
                    notSelectedBooks.add(bookId);
                }
            }
        }

        // 处理repeatBooks
        applyBookChanges(notSelectedBooks, repeatedBooks, localCateBooks, serverBooks);

        // Reported after the books are applied and before the finish is queued.
        reportSexualityEvent();

        // Both branches queue the finish with no delay.
        if (bookList != null && !bookList.isEmpty()) {
            sendFinishMsg(0);
        } else {
            // bookList 空
            sendFinishMsg(0);
        }
    }

    /**
     * 上报选男女事件
     */
    private void reportSexualityEvent() {
        // The sex value sent is always "0", whatever categories were chosen.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("sex", "0");
        BEvent.event("loading_sexuality", map);
    }

    /**
     * Runs from message 183 after a merge. Without an external intent it opens the launch book, or
     * else follows the first non-empty target in the order goTab, goCmd, goUrl, goSearch.
     */
    public void finishSelect() {
        // When the activity was started with intent data, navigation is left to that intent and
        // only the version is saved.
        if (noLaunchIntent) {
            if (AppConfig.hasLaunchBook()) {
                // Skips the launch book if message 184 already opened it, and only records that it
                // was skipped.
                if (!openedBook) {
                    SensorsDataHelper.noopLaunchTrack(1, 4, "sucess", "", "" + AppConfig.launchBookId, 2);
                    AppConfig.openLaunchBook();
                } else {
                    SensorsDataHelper.noopLaunchTrack(1, 4, "sucess", "已经打开过", "", 2);
                }
            } else {
                // A tab name that parseTabIndex maps to a negative index, or no current activity,
                // means nothing happens, and the lower targets are not tried.
                if (!TextUtils.isEmpty(goTab)) {
                    int location = MineRely.parseTabIndex(goTab);
                    if (location >= 0 && PluginRely.getCurrActivity() != null) {
                        PluginRely.jumpToMainPage(PluginRely.getCurrActivity(), location);
                    }
                } else if (!TextUtils.isEmpty(goCmd)) {
                    PluginRely.invokeJavascriptActionDoCommend(goCmd);
                } else if (!TextUtils.isEmpty(goUrl)) {
                    if (PluginRely.getCurrActivity() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("newActivity", true);
                        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), goUrl, bundle);
                    }
                } else if (!TextUtils.isEmpty(goSearch)) { // goSearch 如果是搜索关键字
                    if (PluginRely.getCurrActivity() != null) {
                        PluginRely.launchSearchPlugin(IreaderApplication.getInstance(), goSearch, 7);
                    }
                }
            }
        }

        // Storing the version makes a later requestBookByCategories call with the same categories
        // skip the request.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        AppPreferenceHelper.saveVersion(2, Device.APP_UPDATE_VERSION);
    }

    /**
     * Must be called before the handler or preferenceComplete is used, because it creates the
     * listener, the task and the lists they depend on.
     */
    public void attach(Activity activity) {
        httpListener = new HttpEventHandler(activity);
        refreshTask = new GuideBroadcastTask(activity);
        initState(activity);
    }

    /**
     * Makes fresh lists, reads whether the activity has intent data, and starts the first
     * automatic request.
     */
    private void initState(Activity activity) {
        bookIds = new ArrayList<>();
        //按类别推荐
        categoryList = new CopyOnWriteArrayList<>();
        bookList = new CopyOnWriteArrayList<>();
        //记录有没有从外部进入的intent
        noLaunchIntent = activity.getIntent() == null || activity.getIntent().getData() == null;
        // -1 with isAuto makes shouldRequest set allCategories, so the first request has empty
        // categories and source=client.
        preferenceComplete(true, -1);
        BEvent.event("loading_new");
    }

    /**
     * 完成选男女的操作
     *
     * @param isAuto           是否自动完成
     * @param currChannelCodes 按位表示选中的类别，第 n 位对应类别 n
     */
    public void preferenceComplete(boolean isAuto, int currChannelCodes) {
        LOG.I(LOG_TAG, "preferenceComplete-- isAuto: " + isAuto + "--currSelectFlag: " + currChannelCodes);
        LOG.I(LOG_TAG, "preferenceComplete-- isAuto: " + isAuto + "--currSelectFlag: " + currChannelCodes);
        // Categories are numbered from 1, so bit 0 of the mask is category 1.
        int pos = 1;
        StringBuilder categories = new StringBuilder();
        // Example: mask 5 (binary 101) builds "1,3,". The loop runs only for positive values, so
        // -1 and -2 pass through unchanged, while a positive mask is shifted down to 0.
        while (currChannelCodes > 0) {
            if ((currChannelCodes & 1) == 1) {//增加一个类别
                categories.append(pos).append(",");
            }
            currChannelCodes = currChannelCodes >> 1;
            pos++;
        }
        // shouldRequest may also set allCategories as a side effect.
        boolean shouldRequest = shouldRequest(isAuto, currChannelCodes, categories);
        if (shouldRequest) {
            // Removes the trailing comma, e.g. "1,3," becomes "1,3".
            if (categories.length() > 0) {
                categories.deleteCharAt(categories.length() - 1);
            }
            // The channel change runs even when the network check below fails.
            updateBookLibrary(categories.toString());
        }
        boolean netInvalid = NetUtil2.isNetInvalid();
        // With no network, or nothing to request, the flow still goes on to the shelf through the
        // usual minimum wait.
        if (!netInvalid && shouldRequest) {
            LOG.I("common_reyun", "requestBookByCategories: ");
            // Only a mask of -1 adds source=client; a positive mask has been shifted to 0 by now,
            // and -2 also gives false.
            requestBookByCategories(categories.toString(), currChannelCodes == -1);
        } else {
            sendGoShelfMsg();
        }
    }

    /**
     * A request is made for any mask with at least one set bit, for -2, and for -1 only in
     * automatic mode. Any other input, such as 0 or a manual -1, gives false.
     */
    private boolean shouldRequest(boolean isAuto, int currChannelCodes, StringBuilder categories) {
        if (categories.length() > 0) {
            return true;
        }
        // -2 forces a request with empty categories but leaves allCategories as it is.
        if (currChannelCodes == -2) {
            return true;
        }
        // Once set, allCategories stays true for the rest of this object's life.
        if (currChannelCodes == -1 && isAuto) {
            allCategories = true;
            return true;
        }
        return false;
    }

    /**
     * The value goes in arg1 of message 184; the handler opens any pending launch book and then
     * uses arg1 as the category mask for preferenceComplete.
     */
    public void sendDirectOpen(int bookid) {
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = 184;
            msg.arg1 = bookid;
            getHandler().sendMessage(msg);
        }

    }
}
