/*
 * Runs the first-launch preference step: a chosen or automatically supplied category bitmask
 * becomes a server book request, the reply is merged with the bundled book list, and the bookshelf
 * opens. Control moves through handler messages. Message 184 (automatic) or 920020 (picked in the
 * fragment) calls onPreferenceComplete, which sends the request. The HTTP listener parses the
 * reply and posts 180, throttled by sendGoShelfMessage; 180 runs mergeAndGoToShelf, which posts
 * 183, and 183 calls finish. Fields such as currentCategories, requestTime, the parsed item lists
 * and the routing strings carry state between these steps, so finish only sees server routing data
 * if the reply was parsed before the merge ran.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.SelectBook2.Select2Fragment;
import com.vellelor.iReader.ui.activity.SelectGuideHelper;
import com.vellelor.iReaderFree.R;
import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppPreferenceHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.EncodeUtil;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfInternalFileManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfRecBookDownloader;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DeviceIdUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.ixbebex.IxbeBexDownloadTask;
import app.ixbebex.FeeDispatcher;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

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
 * Every step after the category choice is a message posted to getHandler() and dispatched in
 * handleMessage, so the order of work follows the order and delays of those messages.
 */
public class SelectBookActivity extends ActivityBase {

    public static final String TAG = "common_reyun_Select";

    /**
     * Minimum gap in milliseconds between sending the book request and running the merge (message
     * 180); sendGoShelfMessage pads any shorter gap up to this value.
     */
    private static final int MIN_REQUEST_INTERVAL_MS = 1190;
    /**
     * Wall-clock time the last book request was sent; it stays 0 until requestBooksByCategory
     * runs, which makes sendGoShelfMessage wait the full interval.
     */
    private long requestTime;

    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private Select2Fragment selectFragment;
    private SelectLoadingFragment loadingFragment;
    /**
     * Category books from the latest accepted reply; created as copy-on-write lists in init, so
     * the iteration in mergeAndGoToShelf never throws a concurrent modification error while a
     * reply is parsed.
     */
    private List<CategoryItem> categoryItems;
    /**
     * Books from the reply's "bookList" array; mergeAndGoToShelf treats these as server books that
     * are queued through ShelfRecBookDownloader.
     */
    private List<CategoryItem> bookListItems;
    /**
     * Book ids read from the bundled internal_books XML by parseInternalBooks; they are compared
     * against both server lists to decide what to keep, download or delete.
     */
    private ArrayList<Integer> bookIds;

    /**
     * Routing hints taken from the reply by parseBookListJson. On the automatic path, finish()
     * uses only the first non-empty one, in the order goTab, command, goUrl, searchKeyword.
     */
    private String command;
    private String searchKeyword;
    private String goUrl;
    private String goTab;

    /**
     * Comma-separated category ids of the request in flight. A reply whose "categories" differs is
     * discarded. A repeat request with the same ids is skipped once an app version has been
     * stored.
     */
    private String currentCategories;

    /**
     * Set by messages 184 and 920020; until then finish() returns without doing anything, so the
     * Activity cannot close before a preference has been handled.
     */
    private boolean shouldJump;
    /**
     * Set when the automatic path arrives with flag -1 (no categories); it lets parseBookListJson
     * accept category books whatever the reply's "categories" says.
     */
    private boolean genderSkipped;
    /**
     * True when the launch intent had no data URI (set in onCreate); it enables the routing block
     * in finish() and the flag computed in mergeLocalAndServerBooks.
     */
    private boolean isAutoSelect;
    /**
     * Records that a book was already marked opened when message 184 ran, so finish() reports that
     * case instead of clearing the opened book again.
     */
    private boolean bookOpened;
    public static final int FINISH_DELAY_MS = 3150;
    public static final int LOADING_TIMEOUT_MS = 5000;

    private TaskObserver observer;

    /**
     * Both helpers hold the Activity through a WeakReference, so a pending request or an
     * asynchronous save does not keep a destroyed Activity alive.
     */
    private OnHttpEventListener httpListener = new SelectBookActivity.ActivityHttpListener(this);

    private SelectBookActivity.GuideBroadcastTask guideBroadcastTask = new SelectBookActivity.GuideBroadcastTask(this);

    /**
     * 解析服务器返回json数据
     */
    private synchronized void parseBookListJson(String body) {
        try {
            // Only the category list is reset here; parseBookListArray appends book-list entries
            // to whatever bookListItems already holds.
            categoryItems.clear();
            SensorsDataHelper.noopLaunchTrack(1, 2, "sucess", "", "", 2);
            // The body arrives from parseResponse as a string and is parsed as its own JSON
            // object. A malformed value stops parsing at the failing key and keeps whatever was
            // read before it.
            JSONObject object = new JSONObject(body);
            if (object.has("categories")) {
                String current = object.optString("categories");
                // 返回的类型不一致则丢弃
                if ((currentCategories != null && currentCategories.equals(current))
                        || genderSkipped) {
                    JSONArray books = object.optJSONArray("books");
                    parseCategoryBooks(books, categoryItems);
                }
            }
            // 解析书籍列表
            if (object.has("bookList")) {

                JSONArray bookArray = object.getJSONArray("bookList");
                parseBookListArray(bookArray, bookListItems);
            }
            // Each routing key overwrites its field only when present, so a reply without "cmd"
            // keeps the command of an earlier reply.
            if (object.has("goTab")) {
                goTab = object.optString("goTab");
            }
            if (object.has("cmd")) {
                command = object.optString("cmd");
            }
            if (object.has("goUrl")) {
                goUrl = object.optString("goUrl");
            }
            if (object.has("goSearch")) {
                searchKeyword = object.optString("goSearch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传书籍行为
     *
     * @param needDeleteBookIds( 服务器已删除原本在内置书中的bookId )
     * @param noNeedDownLoads    （删除本地已下载但仍不显示)
     * @param needDownLoadBooks  （下载新增书籍）
     */
    private boolean mergeLocalAndServerBooks(List<Integer> needDeleteBookIds,
                                             List<BookEntry> noNeedDownLoads, List<BookEntry> needDownLoadBooks, List<BookEntry> serverBooks) {

        // Becomes true only if an opened server book is seen while openCount is under 10 on the
        // automatic path. Each opened book overwrites it, so the last one decides.
        boolean flag = false;

        // Step one: bundled books the server still lists need no download. The entries are the
        // very objects mergeAndGoToShelf added, so remove(Object) finds them in both lists. Action
        // 8 records that an already-bundled book is marked open.
        if (noNeedDownLoads != null && noNeedDownLoads.size() > 0) {
            for (int i = 0; i < noNeedDownLoads.size(); i++) {
                BookEntry localBook = noNeedDownLoads.get(i);
                needDownLoadBooks.remove(localBook);
                serverBooks.remove(localBook);
                if (localBook.isOpen) {
                    Bundle data = new Bundle();
                    data.putString("Source", localBook.source);
                    AppConfig.recordBookAction(localBook.bookId, 8, data);
                }
            }
        }

        // Step two: every remaining server book is queued on ShelfRecBookDownloader. The first
        // category entry with the same id is dropped from needDownLoadBooks first, so step four
        // does not fetch that book a second time.
        if (serverBooks != null && serverBooks.size() > 0) {
            // 筛选出与原内置书相同的书籍进行书的打开行为上传
            for (int i = 0; i < serverBooks.size(); i++) {
                BookEntry serverBook = serverBooks.get(i);
                for (int j = 0; j < needDownLoadBooks.size(); j++) {
                    BookEntry localBook = needDownLoadBooks.get(j);
                    if (serverBook.bookId == localBook.bookId) {
                        needDownLoadBooks.remove(j);
                        break;
                    }
                }

                // A fresh entry is built whose downloadUrl takes the server's bk_url; only name,
                // url, id and type travel to the downloader.
                BookEntry book = new BookEntry();
                book.bookName = serverBook.bookName;
                book.downloadUrl = serverBook.bookUrl;
                book.bookId = serverBook.bookId;
                book.bookType = serverBook.bookType;


                ShelfRecBookDownloader.getInstance().addBook(book);

                if (serverBook.isOpen) {
                    Bundle data = new Bundle();
                    data.putString("Source", serverBook.source);
                    AppConfig.recordBookAction(serverBook.bookId, 9, data);
                    flag = AppConfig.openCount < 10 && isAutoSelect;
                    SensorsDataHelper.noopLaunchTrack(1, 3, "sucess", "", String.valueOf(serverBook.bookId), 2);
                }
            }
        }
        // Step three: bundled ids the server no longer returns are deleted from the database. This
        // happens only if the shelf manager lists them as inserted and the id is not the book
        // currently open (AppConfig.currentBookId).
        if (needDeleteBookIds != null && needDeleteBookIds.size() > 0) {
            List<Integer> insertedIds = BookshelfInternalFileManager.getInstance().getInsertedBookIds();
            for (int i = 0; i < needDeleteBookIds.size(); i++) {
                int id = needDeleteBookIds.get(i);
                if ((insertedIds != null && insertedIds.contains(id))
                        && id != AppConfig.currentBookId) {
                    DBAdapter.getInstance().deleteBookByBookId(id);
                }
            }
        }

        // Step four: fetch the category books still left. catalogType 2 creates a cartoon entry;
        // other types need a non-empty fileName and are skipped silently without one.
        for (int i = 0; i < needDownLoadBooks.size(); i++) {
            BookEntry bookEnteries = needDownLoadBooks.get(i);
            if (bookEnteries.catalogType == 2) {
                CartoonUtil.createBookIfAbsent(String.valueOf(bookEnteries.bookId), 1, 1,
                        FILE.getNameNoPostfix(bookEnteries.fileName), 1);
            } else {
                if (!TextUtils.isEmpty(bookEnteries.fileName)) {
                    try {
                        SensorsDataHelper.trackJoinBookshelf(String.valueOf(bookEnteries.bookId), false, null);
                        // bookType 1 goes through the fee dispatcher with startIndex 1 and
                        // endIndex -1, as set here, instead of through a direct file download.
                        if (bookEnteries.bookType == 1) {//章节报包书籍
                            IxbeBexFeeInfo ixbeBexInfo = new IxbeBexFeeInfo();
                            ixbeBexInfo.bookName = bookEnteries.bookName;
                            ixbeBexInfo.bookId = bookEnteries.bookId;
                            ixbeBexInfo.downloadURL = bookEnteries.bookUrl;
                            ixbeBexInfo.startIndex = 1;
                            ixbeBexInfo.endIndex = -1;
                            BookCatalog bookCatalog = new BookCatalog();
                            bookCatalog.bookId = bookEnteries.bookId;
                            bookCatalog.bookType = bookEnteries.bookType;
                            FeeDispatcher.getInstance().dispatchIxbeBexSimple(bookCatalog,
                                    7, ixbeBexInfo);
                        } else {
                            // The file name arrives URL-encoded; it is decoded and appended to the
                            // book directory, and a result outside that directory is skipped.
                            // Example: "..%2Fx.epub" decodes to "../x.epub", whose canonical path
                            // lies above bookDir, so the loop moves to the next book.
                            String bookDir = PATH.getBookDir();
                            String name = bookDir
                                    + URLDecoder.decode(bookEnteries.fileName, "utf-8");
                            if (!isPathInsideDir(bookDir, name)) {
                                continue;
                            }
                            // Extra options for downloadChapterWithFee. The genre name, genre id
                            // and order id come from the reply's bk_catalog data, and the resource
                            // type comes from its "type".
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("getDRMAuth", false);
                            map.put("bookVersion", 0);
                            map.put("resourceName", bookEnteries.genreName);
                            map.put("resourceId", bookEnteries.genreId);
                            map.put("resourceType", bookEnteries.catalogType);
                            map.put("resourceVersion", bookEnteries.orderId);
                            map.put("notShowToast", true);
                            FeeDownloadManager.getInstance()
                                    .downloadChapterWithFee(bookEnteries.bookId, name, 0, "", bookEnteries.bookUrl, map);
                        }
                    } catch (Exception e) {
                        // A failure on one book, such as a bad encoding or a downloader exception,
                        // is printed and the loop continues with the next book.
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the check. The base
     * gets a trailing separator: with base "/data/books", "/data/books2/a" is rejected and
     * "/data/books/a" passes, and the base itself fails. A null base becomes "", which resolves to
     * the working directory. An IOException counts as outside.
     */
    private static boolean isPathInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends the "loading_sexuality" event with "sex" fixed to "0", whatever gender was saved.
     */
    private void reportSexualityEvent() {
        ArrayMap<String, String> typeMap = new ArrayMap<>();
        typeMap.put("sex", "0");
        BEvent.event("loading_sexuality", typeMap);

    }

    /**
     * 判断服务器返回的列表是否有数据
     *
     * @return true: 服务器返回的列表有数据: false 服务器返回的列表有数据为空
     */
    private boolean hasCategoryItems() {
        return categoryItems != null && categoryItems.size() > 0;
    }

    /**
     * Decides whether a category request may be sent. Any non-empty category list passes. With an
     * empty list, flag -2 passes, and flag -1 passes only on the automatic path, where it also
     * sets genderSkipped. Anything else, including zero, fails and leads straight to the shelf
     * merge.
     */
    private boolean isSelectionValid(boolean auto, int currSelectFlag, StringBuilder stringBuilder) {
        if (stringBuilder.length() > 0) {
            return true;
        }
        if (currSelectFlag == -2) {
            return true;
        }
        if (currSelectFlag == -1 && auto) {
            genderSkipped = true;
            return true;
        }
        return false;
    }

    /**
     * Reads the bundled internal_books raw XML and appends the first attribute of each BookId
     * element, parsed as an int, to bookIds. Namespace awareness is on so that localName is filled
     * in; without it, SAX may leave localName empty and no element would match. Ids are appended
     * on each call. A missing or non-numeric attribute throws and ends the parse, keeping the ids
     * read so far.
     */
    private void parseInternalBooks() {
        InputStream inputStream = null;
        try {
            inputStream = APP.getAppContext().getResources().openRawResource(R.raw.internal_books);
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            saxParser.parse(inputStream, new DefaultHandler() {

                @Override
                public void endDocument()
                        throws SAXException {
                    super.endDocument();
                }

                @Override
                // localName 元素名 qName 带前缀的元素名
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {
                    super.endElement(uri, localName, qName);

                }

                @Override
                public void startDocument()
                        throws SAXException {
                    super.startDocument();
                }

                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes)
                        throws SAXException {
                    super.startElement(uri, localName, qName, attributes);
                    String idStr = attributes.getValue(0);
                    if (localName.equals("BookId")) {
                        bookIds.add(Integer.parseInt(idStr));
                    }
                }

                @Override
                public void startPrefixMapping(String prefix, String uri)
                        throws SAXException {
                    super.startPrefixMapping(prefix, uri);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The raw stream is closed whether parsing succeeded or threw; a close failure is
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /** 点击item埋点 */
    private void trackItemEvent() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", "");
            obj.put("content", "启动偏好选择");
            obj.put("block", "item");
            MineRely.sensorsTrack("get_Item", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向数组中填充实例
     *
     * @param jsonArray json数组
     * @param lists     结果数组
     * @throws JSONException
     */
    private void parseBookListArray(JSONArray jsonArray, List<CategoryItem> lists)
            throws JSONException {
        int length = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject bookObj = jsonArray.getJSONObject(i);
            if (bookObj == null)
                continue;

            CategoryItem item = new CategoryItem();
            BookEntry bookEntry = new BookEntry();
            bookEntry.bookId = bookObj.optInt("bookId");
            bookEntry.bookType = bookObj.optInt("bookType");
            bookEntry.encStr = bookObj.optString("encStr");
            bookEntry.isOpen = bookObj.optInt("isOpen") == 1;
            bookEntry.bookName = bookObj.optString("bookName");
            bookEntry.bookUrl = bookObj.optString("bk_url");
            bookEntry.source = bookObj.optString("source");

            item.entry = bookEntry;
            lists.add(item);
        }
    }

    /**
     * 向数组中填充实例
     *
     * @param jsonArray json数组
     * @param lists     结果数组
     * @throws JSONException
     */
    private void parseCategoryBooks(JSONArray jsonArray, List<CategoryItem> lists)
            throws JSONException {
        int length = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject bookObj = jsonArray.getJSONObject(i);
            if (bookObj == null)
                continue;

            CategoryItem item = new CategoryItem();
            BookEntry bookEntry = new BookEntry();
            item.categoryName = bookObj.optString("category_name");
            bookEntry.bookId = bookObj.optInt("bk_id");
            bookEntry.bookType = bookObj.optInt("bk_type");
            bookEntry.bookName = bookObj.optString("bk_name");
            bookEntry.bookUrl = bookObj.optString("bk_url");
            bookEntry.fileName = bookObj.optString("file_name");
            bookEntry.isEpubSerial = bookObj.optInt("is_epub_serial") == 1;

            JSONObject bkCatalog = bookObj.optJSONObject("bk_catalog");
            if (bkCatalog != null) {
                JSONObject catalogData = bkCatalog.optJSONObject("data");
                bookEntry.catalogType = bkCatalog.optInt("type");

                if (catalogData != null) {
                    bookEntry.genreName = catalogData.optString("genreName");
                    bookEntry.genreId = catalogData.optInt("genreId");
                    bookEntry.orderId = catalogData.optInt("orderId");
                }
            }

            item.entry = bookEntry;
            lists.add(item);
        }
    }

    /**
     * 服务器返回json字符串
     */
    private void parseResponse(String result) {
        // Unwraps the envelope: only "code" 0 passes. A missing code counts as -1, and any
        // non-zero code leaves the lists untouched. The "body" field is itself a JSON string
        // handed to parseBookListJson.
        try {
            JSONObject json = new JSONObject(result);
            int errCode = json.optInt("code", -1);
            if (errCode == 0) {
                String body = json.optString("body");
                parseBookListJson(body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestBooksByCategory(String cateIds, boolean autoSelectFemale) {
        // Skip case: with the same ids as the current request and a stored "iReader_version"
        // (written at the end of finish), no call is made and the flow goes straight to the shelf
        // merge.
        if (cateIds != null
                && cateIds.equals(currentCategories)
                && !TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""))) {
            sendGoShelfMessage();
            return;
        }
        // Recorded before the request so parseBookListJson can match the reply's "categories"
        // against it.
        currentCategories = cateIds;

        HttpChannel selectChannel = new HttpChannel();
        StringBuilder sb = new StringBuilder();
        sb.append("&channel=").append(Device.CHANNEL);
        sb.append("&version=").append(Device.APP_UPDATE_VERSION);
        sb.append("&categories=").append(cateIds);
        sb.append("&androidIdE=").append(EncodeUtil.encode(DeviceInfor.getAndroidId()));
        sb.append("&pAndroidIdE=").append(EncodeUtil.encode(DeviceIdUtil.getPseudoAndroidId(this)));
        sb.append("&sex=1");
        sb.append("&aaid=" + ZIDManager.getInstance().getZID(APP.getAppContext()));
        try {
            sb.append("&model=").append(URLEncoder.encode(DeviceInfor.mModelNumber, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("&model=abc");
        }
        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        // The user name is signed by BaseAccountHandler.signParams, and the signed map is appended
        // as a sorted parameter string.
        BaseAccountHandler.signParams(map); // 需要验签
        sb.append("&").append(Util.getSortedParamStr(map));
        // "&source=client" is added only when onPreferenceComplete ran with flag -1, the
        // no-category case.
        if (autoSelectFemale) {
            sb.append("&source=client");
        }
        LOG.I("LOG", "categories:" + cateIds);
        // 发起请求时间
        requestTime = System.currentTimeMillis();
        getHandler().removeMessages(180);
        selectChannel.setOnHttpEventListener(httpListener);
        String url = URL.URL_GET_BOOK_CLASSFY_V5400;
        selectChannel.getUrlString(URL.appendURLParam(url + sb.toString()));

        if (PluginRely.isDebuggable()) {
            LOG.I("common_reyun", "选男女请求:" + URL.appendURLParam(url + sb.toString()));
        }

        // The stored gender comes from the category string, not from the reply; see
        // saveGenderPreference.
        saveGenderPreference(cateIds);
    }

    private void saveSelectedCategories(String categories) {
        ChannelManager.getInstance().selectPreferenceAsync(categories, guideBroadcastTask);
    }

    /**
     * Maps the category string to the stored "UserGender": exactly "1" gives 1 and exactly "2"
     * gives 2. Anything else, for example "1,2" or the empty string from a skip, gives 0 and the
     * skip profile label.
     */
    private void saveGenderPreference(String append) {
        int gender;
        if ("1".equals(append)) {
            gender = 1;
            SensorsDataHelper.profileSetOne("preference_selected", "男生");
        } else if ("2".equals(append)) {
            gender = 2;
            SensorsDataHelper.profileSetOne("preference_selected", "女生");
        } else {
            gender = 0;
            SensorsDataHelper.profileSetOne("preference_selected", "跳过");
        }
        SPHelper.getInstance().setInt("UserGender", gender);
    }

    /**
     * Replaces any pending finish message with one due after delay milliseconds, so the merge and
     * the download observer collapse into a single finish.
     */
    private void sendFinishDelayed(long delay) {
        LOG.E(TAG, "sendFinishMsg---delay " + delay);
        getHandler().removeMessages(183);
        getHandler().sendEmptyMessageDelayed(183, delay);
    }

    /**
     * 判断并发送进入书架消息。
     */
    private void sendGoShelfMessage() {
        // Keeps the merge from running sooner than MIN_REQUEST_INTERVAL_MS after the request.
        // Example: a request at T and a reply at T+400 post 180 for 790 ms later, while a reply at
        // T+1500 runs it at once. With no request sent (requestTime 0), it waits the full 1190 ms.
        // Any queued 180 is removed first, so only one merge is pending.
        LOG.E(TAG, "sendGoShelfMsg");
        getHandler().removeMessages(180);
        // 尚未发起请求时延迟重试
        if (requestTime == 0) {
            LOG.E(TAG, "sendGoShelfMsg---未发起请求 mRequestTime==0");
            getHandler().sendEmptyMessageDelayed(180, MIN_REQUEST_INTERVAL_MS);
        } else {
            long delay = System.currentTimeMillis() - requestTime;
            if (delay < MIN_REQUEST_INTERVAL_MS) {
                LOG.E(TAG, "sendGoShelfMsg---间隔时间未达最小时间线 ");
                getHandler().sendEmptyMessageDelayed(180, MIN_REQUEST_INTERVAL_MS - delay);
            } else {
                LOG.E(TAG, "sendGoShelfMsg---立刻进入书架 ");
                getHandler().sendEmptyMessage(180);
            }
        }
    }

    /**
     * Starts ActivityBookShelf with the extras, data URI and action of this Activity's own launch
     * intent, after setting launch state 6. CLEAR_TOP with SINGLE_TOP brings an existing shelf
     * instance forward instead of stacking a new one.
     */
    private void startBookShelf() {
        LaunchStateManager.setLaunchState(6);

        Bundle b = null;
        Intent it = getIntent();
        Uri u = null;
        String action = null;
        if (it != null) {
            b = it.getExtras();
            u = it.getData();
            action = it.getAction();
        }


        LOG.D(TAG, "startHomeActivity: ActivityBookShelf");

        Intent intent = new Intent(this, ActivityBookShelf.class);
        if (b != null) {
            intent.putExtras(b);
        }
        if (action != null) {
            intent.setAction(action);
        }
        if (u != null) {
            intent.setData(u);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LaunchStateManager.launchIntent(this, intent);

    }

    private void mergeAndGoToShelf() {
        // Marks the guide as shown and loads the bundled ids. Category books then become download
        // candidates, and bookList entries become server books.
        SelectGuideHelper.markSelectGuideShown();
        parseInternalBooks();
        ArrayList<Integer> needDeleteBookIds = new ArrayList<>();
        ArrayList<BookEntry> noNeedDownLoads = new ArrayList<>();
        ArrayList<BookEntry> needDownLoadBooks = new ArrayList<>();

        ArrayList<BookEntry> serverBooks = new ArrayList<>();
        if (categoryItems.size() > 0) {
            for (CategoryItem category : categoryItems) {
                needDownLoadBooks.add(category.entry);
            }
        }
        if (bookListItems.size() > 0) {
            for (CategoryItem book : bookListItems) {
                serverBooks.add(book.entry);
            }
        }
        // Each bundled id found in either list moves to noNeedDownLoads; ids found in neither
        // become deletion candidates. The comparison runs only when bundled ids exist and the
        // server filled at least one list, so an empty or failed reply never deletes bundled
        // books. Example: bundled {10, 11} and category books {10, 12} mean 10 is kept, 11 may be
        // deleted and 12 is downloaded.
        if (bookIds.size() > 0 && (needDownLoadBooks.size() != 0 || serverBooks.size() != 0)) {
            for (int b : bookIds) {
                boolean contain = false;

                for (BookEntry bookEntry : needDownLoadBooks) {
                    if (bookEntry.bookId == b) {
                        noNeedDownLoads.add(bookEntry);
                        contain = true;
                        break;
                    }
                }

                for (BookEntry bookEntry : serverBooks) {
                    if (bookEntry.bookId == b) {
                        noNeedDownLoads.add(bookEntry);
                        contain = true;
                        break;
                    }
                }


                if (!contain) {
                    needDeleteBookIds.add(b);
                }
            }
        }
        mergeLocalAndServerBooks(needDeleteBookIds, noNeedDownLoads, needDownLoadBooks, serverBooks);
        // 上传性别偏好埋点,统计点
        reportSexualityEvent();
        // Both branches finish at once. Finishing goes through message 183, so it runs after the
        // current message returns.
        if (bookListItems == null || bookListItems.isEmpty()) {
            sendFinishDelayed(0);

        } else {
            sendFinishDelayed(0);

        }
    }


    private void dismissLoading() {
        // the loading page is added only on the automatic path; the picked path shows its own
        if (loadingFragment != null && loadingFragment.isAdded()) {
            // 隐藏Loading
            loadingFragment.dismiss();
        }
    }

    /* ================================================================ */
    // 操作初始化
    /* ================================================================ */

    private void init() {
        // Schedules an immediate finish when a download task for the currently open book reports;
        // the arg value is not checked.
        observer = new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean arg, Object obj) {
                if (observable instanceof IxbeBexDownloadTask) {
                    IxbeBexDownloadTask downloadTask = (IxbeBexDownloadTask) observable;
                    if (downloadTask.getBookId() == AppConfig.currentBookId) {
                        sendFinishDelayed(0);
                    }
                }
            }
        };

        bookIds = new ArrayList<>();
        categoryItems = new CopyOnWriteArrayList<>();
        bookListItems = new CopyOnWriteArrayList<>();
        initView();
        BEvent.event("loading_new");
    }

    /* ================================================================ */
    // UI相关
    /* ================================================================ */

    private void initView() {
        // Both fragments are created up front, because onPreferenceComplete checks
        // loadingFragment.isAdded() even on the manual path.
        selectFragment = new Select2Fragment();
        loadingFragment = new SelectLoadingFragment();

        fragmentManager = this.getSupportFragmentManager();
        Intent intent = getIntent();
        String selectFrom = intent.getStringExtra("select_sex_from");
        fragmentTransaction = fragmentManager.beginTransaction();
        // The manual path shows the picker. The "auto_select_sex" path posts 184 with the intent's
        // selectFlag (default 3, which becomes categories "1,2") and shows the loading page
        // instead. commitAllowingStateLoss lets the transaction go through even after state was
        // saved.
        if (!"auto_select_sex".equals(selectFrom)) {
            fragmentTransaction.replace(R.id.fragment_container, selectFragment);
        } else {
            // 自动选择性别流程
            int currSelectFlag = intent.getIntExtra("selectFlag", 3);
            if (getHandler() != null) {
                Message message = getHandler().obtainMessage();
                message.what = 184;
                message.arg1 = currSelectFlag;
                getHandler().sendMessage(message);
            }

            LOG.E(TAG, "自动选择后，直接显示loading页面，selectFlag is : " + currSelectFlag);
            fragmentTransaction.replace(R.id.fragment_container, loadingFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A finishing Activity hands out no observer, only null.
     */
    public TaskObserver getObserver() {
        if (this.isFinishing()) {
            return null;
        }
        return observer;
    }

    /**
     * 男女选择完成
     */
    public void onPreferenceComplete(boolean isAuto, int currSelectFlag) {
        // A manual pick is ignored while the loading page is attached, because the automatic path
        // already owns the flow.
        if (!isAuto && loadingFragment.isAdded()) {
            return;
        }
        LOG.I("common_reyun", "preferenceComplete-- isAuto: " + isAuto
                + "--currSelectFlag: " + currSelectFlag);
        // Turns the bitmask into 1-based category numbers: flag 5 (binary 101) gives "1,3,",
        // trimmed below to "1,3". The loop shifts positive flags down to 0, so isSelectionValid
        // then sees 0 and relies on the non-empty builder. Zero or negative flags skip the loop
        // and keep their value, such as -1 or -2.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 1; currSelectFlag > 0; i++) {
            if ((currSelectFlag & 1) == 1) {
                stringBuilder.append(i).append(",");
            }
            currSelectFlag = currSelectFlag >> 1;
        }

        boolean loadBookList = isSelectionValid(isAuto, currSelectFlag, stringBuilder);
        //保存用户选择结果
        if (loadBookList) {
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            // saveSelectedCategories runs asynchronously; GuideBroadcastTask sends the local
            // broadcast when it completes.
            saveSelectedCategories(stringBuilder.toString());
        }


        // The progress dialog stays up until finish() hides it.
        showProgressDialog("");

        // Offline or with an invalid selection, no request is sent. The merge then runs on
        // whatever lists are already filled, after the full interval if no request was ever sent.
        if (!NetUtil2.isNetworkUnavailable() && loadBookList) {
            LOG.I("common_reyun", "requestBookByCategories: " + stringBuilder.toString());
            requestBooksByCategory(stringBuilder.toString(), currSelectFlag == -1);

        } else {
            // 断网直接跳转到书架
            sendGoShelfMessage();
        }
    }

    @Override
    public void finish() {

        // A repeat call while finishing, or a call before any preference was handled, returns
        // without closing. Past these guards, the shelf is always launched before super.finish().
        if (this.isFinishing()) {
            return;
        }

        if (!shouldJump) {
            return;
        }
        startBookShelf();

        dismissLoading();

        // Automatic-path routing: an already-opened book comes first, then goTab, command, goUrl
        // and searchKeyword, and only the first non-empty one applies. A goTab that parses to a
        // negative index, or no current activity, does nothing.
        if (isAutoSelect) {

            if (AppConfig.hasOpenedBook()) {
                if (!bookOpened) {
                    SensorsDataHelper.noopLaunchTrack(1, 4, "sucess", "", AppConfig.currentBookId + "", 2);
                    AppConfig.clearOpenedBook();
                } else {
                    SensorsDataHelper.noopLaunchTrack(1, 4, "sucess", "已经打开过", "", 2);
                }
            } else if (!TextUtils.isEmpty(goTab)) {
                int tabIndex = MineRely.parseTabIndex(goTab);
                if (tabIndex >= 0 && PluginRely.getCurrActivity() != null) {
                    PluginRely.jumpToMainPage(PluginRely.getCurrActivity(), tabIndex);
                }
            } else if (!TextUtils.isEmpty(command)) {
                PluginRely.invokeJavascriptActionDoCommend(command);
            } else if (!TextUtils.isEmpty(goUrl)) {
                Bundle bd = new Bundle();
                bd.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(
                        this, goUrl, bd);
            } else if (!TextUtils.isEmpty(searchKeyword)) {
                PluginRely.launchSearchPlugin(this, searchKeyword, 7);
            }
        }
        // Storing the app version here is what lets requestBooksByCategory later skip a repeat
        // request for the same categories.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        AppPreferenceHelper.recordPreference(2, Device.APP_UPDATE_VERSION);
        hideProgressDialog();
        super.finish();
    }

    //////////////////////////////////////////////////////////////////////////
    // handler消息
    //////////////////////////////////////////////////////////////////////////
    @Override
    public boolean handleMessage(Message msg) {
        boolean success = false;
        // Messages handled here return true; any other code goes to the base class.
        switch (msg.what) {
            // 184, automatic selection: a book already flagged as opened is recorded in bookOpened
            // and cleared. The picker is then synced to the flag, and the selection runs as
            // automatic.
            case 184:
                LOG.E(TAG, "handleMessage MSG_SELECTBOOK_AND_DIRECTLY_OPEN_BOOK 直接打开书，选男女自动选择");
                success = true;

                if (AppConfig.hasOpenedBook()) {
                    bookOpened = true;
                    AppConfig.clearOpenedBook();
                }

                int currSelectFlag = msg.arg1;
                shouldJump = true;
                if (selectFragment != null) {
                    selectFragment.resetPreference(currSelectFlag);
                }
                onPreferenceComplete(true, currSelectFlag);
                break;
            case 183:
                LOG.E(TAG, "handleMessage MSG_SELECTBOOK_FINISH 关闭当前activity");
                success = true;
                finish();
                break;

            // 920020, manual pick: the flag arrives boxed as an Integer in msg.obj. A null obj is
            // consumed but changes nothing.
            case 920020:
                LOG.E(TAG, "handleMessage MSG_NEW_USER_PREFERENCE_COMPLETE");
                success = true;
                Object object = msg.obj;
                if (object != null) {
                    int flag = (Integer) object;
                    shouldJump = true;
                    onPreferenceComplete(false, flag);
                }
                break;

            // 180 runs the merge, which in turn schedules finish through 183.
            case 180:
                LOG.I("common_reyun", "MSG_SELECTBOOK_GOTO_BOOKSHELF  startMergeLocalAndServerData");
                success = true;
                mergeAndGoToShelf();
                break;
        }
        if (success) return true;
        return super.handleMessage(msg);
    }

    /* ================================================================ */
    // 生命周期
    /* ================================================================ */

    @Override
    protected void initToolbar() {
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_book);
        // An intent without a data URI counts as the automatic path.
        isAutoSelect = getIntent().getData() == null;
        setGuestureEnable(false);
        init();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onCreate", false);
    }

    @Override
    public void setGuestureEnable(boolean guestureEnable) {
        super.setGuestureEnable(guestureEnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stretches the decor view to fill the whole window and centres it.
        WindowManager.LayoutParams attributes = (WindowManager.LayoutParams) getWindow().getDecorView().getLayoutParams();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(getWindow().getDecorView(), attributes);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    /**
     * Back never calls super, so it cannot close this screen; closing happens only through
     * finish() once shouldJump is set.
     */
    @Override
    public void onBackPressed() {
        // 仅在有覆盖层Fragment时处理返回
        if (getCoverFragmentManager().getTopFragment() != null) {
            getCoverFragmentManager().onBackPress();
        }
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The guide-shown flag is written on destruction, whatever path led here.
        SPHelper.getInstance().setBoolean("has_show_select_guide", true);
        Util.fixInputMethodMemoryLeak(this);
        super.onDestroy();


    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onResume", true);
        super.onResume();
        trackItemEvent();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onResume", false);
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }


    /* ================================================================ */
    // 内部类
    /* ================================================================ */

    private static class ActivityHttpListener implements OnHttpEventListener {

        private WeakReference<SelectBookActivity> reference;

        public ActivityHttpListener(SelectBookActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
            // 得到引用
            SelectBookActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            // Event 0 is a network error: the merge runs without server data. Event 5 carries the
            // reply string, which is dropped if the Activity is finishing. Otherwise any queued
            // 180 is cancelled, the reply is parsed, and 180 is posted again through the throttle
            // so the merge sees the parsed lists. Other event types are ignored.
            switch (eventType) {
                // 网络出错
                case 0:
                    activity.sendGoShelfMessage();
                    SensorsDataHelper.noopLaunchTrack(1, 1, "fail", "网络问题", "", 2);
                    break;
                // 服务器请求完成
                case 5:
                    String result = (String) data;
                    LOG.W(TAG, "内置书请求result:" + result);
                    // 判断activity是否已经关闭
                    if (activity.isFinishing()) {
                        LOG.E(TAG, "当前activity已经关闭了，不再执行后续逻辑");
                        break;
                    }
                    SensorsDataHelper.noopLaunchTrack(1, 1, "sucess", "", "", 2);
                    activity.getHandler().removeMessages(180);
                    // 解析书籍列表数据
                    activity.parseResponse(result);
                    // 合并本地和服务器数据
                    activity.sendGoShelfMessage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs when the asynchronous channel preference save completes. It sends the "guidePreference"
     * local broadcast only if the Activity is still alive and not finishing.
     */
    private static class GuideBroadcastTask implements Runnable {

        private WeakReference<SelectBookActivity> reference;

        public GuideBroadcastTask(SelectBookActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            SelectBookActivity activity = reference.get();
            LOG.D(TAG, "请求频道配置结束：SelectBookActivity 弱引用存在：" + (activity != null));
            if (activity != null && !activity.isFinishing()) {
                LOG.D(TAG, "sendBroadcast:SELECT_PREFERENCE_CHANGE_ACTION");
                Intent intent = new Intent();
                intent.setAction("com.torbedor.iReader.dj.guidePreference");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        }

    }


}
