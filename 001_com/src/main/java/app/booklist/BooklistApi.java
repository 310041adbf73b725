/*
 * Builds request URLs and signed parameter maps for book-list and search endpoints, and turns
 * their JSON replies into result objects. Each parameter builder puts the current account user
 * name in a new map, adds its own fields, and only then passes the finished map to
 * BaseAccountHandler.signParams. Each public parser reads the top-level code and msg first and
 * stops there unless code equals SUCCESS_CODE. Only after that does it descend into body and hand
 * the nested arrays to private helpers that map each JSON entry to an item. The parsers keep no
 * state between calls; every call returns a new result.
 */
package app.booklist;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.data.SearchIsbnBook;
import com.torbedor.iReader.online.data.SearchBook;
import com.torbedor.iReader.online.data.SearchStoreBook;
import com.torbedor.iReader.online.data.ResourceItem;
import com.torbedor.iReader.online.ui.booklist.BookListItem;
import com.torbedor.iReader.plugin.PluginUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooklistApi {

    /**
     * The reply's code must equal this before any parser reads body; any other value returns a
     * result holding just code and msg.
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * Set only by parseBooklistPage when JSON parsing throws, so a reply that had already yielded
     * code 0 is not reported as success.
     */
    public static final int FAILURE_CODE = 1;

    /**
     * code, msg and body are the top-level keys that every public parser reads.
     */
    private static final String CODE_KEY = "code";

    private static final String MSG_KEY = "msg";

    private static final String BODY_KEY = "body";

    private static final String BOOK_KEY = "book";

    private static final String BK_LIST_KEY = "bkList";

    private static final String ORDER_KEY = "order";

    /**
     * The page object and its four counters are read the same way by parseBooklistSearch and
     * parseBookSearch; a missing counter becomes 0.
     */
    private static final String PAGE_KEY = "page";

    private static final String CURRENT_PAGE_KEY = "currentPage";

    private static final String TOTAL_PAGE_KEY = "totalPage";

    private static final String TOTAL_RECORD_KEY = "totalRecord";

    private static final String PAGE_SIZE_KEY = "pageSize";

    /**
     * Array of entries: parseDataItems reads data_type and data_info from each one, while
     * parseBooklistArray reads the fields of each entry directly.
     */
    private static final String DATAS_KEY = "datas";

    private static final String DATA_INFO_KEY = "data_info";

    private static final String DATA_TYPE_KEY = "data_type";

    /**
     * Base path shared by the add, create and list endpoints below.
     */
    public static final String BOOKLIST_URL = URL.URL_UC_BASE + "/cmnt/booklist/client";

    /**书单接口**/

    public static final String ADD_BOOKLIST_URL = BOOKLIST_URL + "/client_add_booklist";

    public static final String ADD_BOOKS_URL = BOOKLIST_URL + "/client_add_books_v1";

    /**
     * Each id becomes {"id": id, "desc": ""} in a JSON array, which is sent as the "books" string.
     * For example, ids {"12","34"} give [{"id":"12","desc":""},{"id":"34","desc":""}], and an
     * empty array gives "[]". A null ids array throws NullPointerException in the loop.
     */
    public static Map<String, String> buildAddBooksParams(int booklistId, String[] ids) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("booklist_id", "" + booklistId);
        JSONArray array = new JSONArray();
        for (String id : ids) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", id);
                obj.put("desc", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        params.put("books", "" + array.toString());
        // Called after every entry is in place, so any parameter added after this line is not
        // passed through signing.
        BaseAccountHandler.signParams(params);
        return params;
    }

    /**
     * The body parameters come from buildAddBooksParams; this only adds the common URL parameters
     * to ADD_BOOKS_URL.
     */
    public static String getAddBooksUrl() {
        return URL.appendURLParamNoSign(ADD_BOOKS_URL);
    }

    /**
     * Encodes books the same way as buildAddBooksParams, and also sends the list type, name,
     * description and need_filter as the literal string "True".
     */
    public static Map<String, String> buildCreateBooklistParams(int type, String bookListName, String desc, String[] ids) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("type", "" + type);
        params.put("name", bookListName);
        params.put("description", desc);
        params.put("need_filter", "True");
        JSONArray array = new JSONArray();
        for (String id : ids) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", id);
                obj.put("desc", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        params.put("books", array.toString());
        BaseAccountHandler.signParams(params);
        return params;
    }


    public static String getAddBooklistUrl() {
        return URL.appendURLParamNoSign(ADD_BOOKLIST_URL);
    }

    /**
     * pageIndex is sent as "start" and pageSize as "size", both as decimal strings; pageIndex 2
     * with pageSize 20 gives start=2 and size=20.
     */
    public static Map<String, String> buildPageParams(int pageIndex, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("start", "" + pageIndex);
        params.put("size", "" + pageSize);
        BaseAccountHandler.signParams(params);
        return params;
    }

    /**
     * @param booklistType 书单类型
     *                     1：收藏列表
     *                     2：我的列表
     *                     3：showbk 列表
     * @return 追加公共参数后的地址，类型未知时为空地址
     */
    public static String getBooklistUrl(int booklistType) {
        String url = "";
        switch (booklistType) {
            case 1:
                url = BOOKLIST_URL + "/client_get_favorite_v1";
                break;
            case 2:
                url = BOOKLIST_URL + "/client_my_list_v1";
                break;
            case 3:
                url = BOOKLIST_URL + "/client_my_showbk_list_v1";
                break;
        }
        return URL.appendURLParamNoSign(url);
    }

    /**搜索接口**/
    public static final String BOOK_API_URL = URL.URL_BASE_PHP + "/zybook3/u/p/api.php";

    /**
     * Uri.encode escapes the keyword so spaces and reserved characters stay inside the keyWord
     * value; "a b" becomes "a%20b". type=bkList requests book lists, and the reply goes to
     * parseBooklistSearch. No common parameters or signing are added here, unlike the book-list
     * URLs.
     */
    public static String getSearchBooklistUrl(String keyword, int pageindex, int pageSize, int suggestType) {
        String url = BOOK_API_URL + "?Act=searchMultiple&keyWord=" + Uri.encode(keyword) + "&type=bkList&pageSize=" + pageSize + "&currentPage=" + pageindex + "&suggestType=" + suggestType;
        return url;
    }

    /**
     * The reply to this URL is parsed by parseSuggestionResult.
     */
    public static String getSuggestionUrl(String keyword) {
        String url = BOOK_API_URL + "?Act=getSuggestionWithType&word=" + Uri.encode(keyword);
        return url;
    }

    /**
     * Same query as getSearchBooklistUrl except type=book and filterAuthor=1; parseBookSearch
     * reads the reply.
     */
    public static String getSearchBookUrl(String keyword, int pageindex, int pageSize, int suggestType) {
        String url = BOOK_API_URL + "?Act=searchMultiple&keyWord=" + Uri.encode(keyword) + "&type=book&pageSize=" + pageSize + "&currentPage=" + pageindex + "&filterAuthor=1&suggestType=" + suggestType;
        return url;
    }

    /*******JSON解析*/

    private SearchStoreBook parseBook(JSONObject dataInfo) throws JSONException {
        // Handles data_type 0 entries. The getString and getInt fields are required: a missing one
        // throws, which ends the whole loop in parseDataItems. fileName and tag are optional. A
        // tag of "a,b" splits into ["a","b"], and an empty tag leaves tags unchanged.
        SearchStoreBook item = new SearchStoreBook();
        item.author = dataInfo.getString("bookAuthor");
        item.id = dataInfo.getInt("bookId");
        item.cover = dataInfo.getString("picUrl");
        item.description = dataInfo.getString("bookDescription");
        item.fileName = dataInfo.optString("fileName");
        item.name = dataInfo.getString("displayBookName");
        String tag = dataInfo.optString("tag");
        if (!TextUtils.isEmpty(tag))
            item.tags = tag.split(",");

        return item;
    }

    /**
     * Returns an empty array when "book_lists" is absent.
     */
    private BookListItem[] parseBooklists(JSONObject jsonObject, String currentListId) {
        // Every field is read with an opt getter, so a missing value becomes 0, "" or false
        // instead of failing the entry.
        List<Object> books = new LinkedList<>();
        JSONArray page = jsonObject.optJSONArray("book_lists");
        if (page == null)
            return new BookListItem[0];
        for (int i = 0; i < page.length(); i++) {
            JSONObject obj = page.optJSONObject(i);
            BookListItem item = new BookListItem();
            item.count = obj.optInt("count");
            item.updateTime = obj.optString("update_time");
            item.description = obj.optString("description");
            item.createBy = obj.optString("create_by");
            item.favNum = obj.optInt("fav_num");
            item.name = obj.optString("name");
            item.id = obj.optString("id");
            item.like = obj.optInt("like");
            item.commentNum = obj.optInt("comment_num");
            item.cover = obj.optString("cover");
            item.type = obj.optString("type");
            item.createTime = obj.optString("create_time");
            item.isContain = obj.optBoolean("is_contain", false);
            // Each entry flagged is_contain passes currentListId to PluginUtil.setBooklistAdded;
            // several flagged entries make repeated calls with the same id.
            if (item.isContain) {
                PluginUtil.setBooklistAdded(currentListId);
            }
            books.add(item);
        }
        // Items keep the server's order.
        return books.toArray(new BookListItem[0]);
    }

    private SearchIsbnBook parseBookInfo(JSONObject dataInfo) throws JSONException {
        // Handles data_type 2 entries. Every field is required, so any missing key throws. score
        // is kept as a string.
        SearchIsbnBook item = new SearchIsbnBook();
        item.author = dataInfo.getString("author");
        item.id = dataInfo.getInt("book_id");
        item.cover = dataInfo.getString("picUrl");
        item.description = dataInfo.getString("description");
        item.isbn = dataInfo.getString("isbn");
        item.publisher = dataInfo.getString("publisher");
        item.score = dataInfo.getString("score");
        item.name = dataInfo.getString("bookName");
        return item;
    }

    private SearchBook[] parseDataItems(JSONObject jsonObject) {
        // Maps data_type 2 to parseBookInfo and 0 to parseBook; any other type is skipped. One try
        // block wraps the whole loop, so the first JSONException stops parsing: items already
        // added are returned and later ones are dropped. A missing datas array gives an empty
        // array.
        List<Object> books = new LinkedList<>();
        try {
            JSONArray datas = jsonObject.getJSONArray(DATAS_KEY);
            for (int i = 0; i < datas.length(); i++) {
                JSONObject obj = datas.getJSONObject(i);
                int dataType = obj.getInt(DATA_TYPE_KEY);
                JSONObject dataInfo = obj.getJSONObject(DATA_INFO_KEY);
                SearchBook searchBook = null;
                switch (dataType) {
                    case 2:
                        searchBook = parseBookInfo(dataInfo);
                        break;
                    case 0:
                        searchBook = parseBook(dataInfo);
                        break;
                }
                if (searchBook != null) {
                    books.add(searchBook);
                }
            }
        } catch (JSONException e) {
        }
        return books.toArray(new SearchBook[0]);
    }

    private BookListItem[] parseBooklistArray(JSONObject jsonObject) {
        // Unlike parseBooklists, this reads author fields (user_nick, user_name, user_level) and
        // tags but no times other than create_time. A JSONException stops the loop and keeps the
        // items parsed so far.
        List<BookListItem> books = new LinkedList<>();
        try {
            JSONArray datas = jsonObject.getJSONArray(DATAS_KEY);
            for (int i = 0; i < datas.length(); i++) {
                JSONObject info = datas.getJSONObject(i);
                BookListItem item = new BookListItem();
                item.description = info.optString("description");
                item.commentNum = info.optInt("comment_num");
                item.createTime = info.optString("create_time");
                item.userNick = info.optString("user_nick");
                item.userName = info.optString("user_name");
                item.id = info.optString("id");
                item.name = info.optString("name");
                item.count = info.optInt("count");
                item.like = info.optInt("like");
                item.cover = info.optString("cover");
                item.userLevel = info.optInt("user_level");
                item.type = info.optString("type");
                item.favNum = info.optInt("fav_num");
                JSONArray tags = info.optJSONArray("tags");
                if (tags != null) {
                    // Each tag plus "、" is appended to whatever item.tags already holds; the check
                    // below then removes the trailing separator. For example, ["x","y"] appends
                    // "x、y、", which is trimmed to end in "y".
                    for (int j = 0; j < tags.length(); j++)
                        item.tags += tags.optString(j) + "、";
                    if (tags.length() > 0)
                        item.tags = item.tags.substring(0, item.tags.length() - 1);
                }
                books.add(item);
            }

        } catch (JSONException e) {
        }
        return books.toArray(new BookListItem[0]);
    }

    private ResourceItem[] parseSuggestions(JSONObject jsonObject) throws JSONException {
        // A missing suggestion array throws; parseSuggestionResult catches this, so value stays
        // null. A missing word becomes "" and a missing type becomes 0.
        JSONArray suggestions = jsonObject.getJSONArray("suggestion");
        int len = suggestions.length();
        List<ResourceItem> suggestionItems = new LinkedList<>();
        for (int i = 0; i < len; i++) {
            JSONObject obj = suggestions.getJSONObject(i);
            if (obj == null)
                continue;
            ResourceItem suggestionItem = new ResourceItem();
            suggestionItem.label = obj.optString("word");
            suggestionItem.type = obj.optInt("type");
            suggestionItems.add(suggestionItem);
        }
        return suggestionItems.toArray(new ResourceItem[0]);
    }

    public ValueResult<Integer> parseIdResult(String response) {
        // A null response returns code -1 with value null. On success, id and times are read from
        // body. A JSONException keeps what was set before it, for example code 0 with value still
        // null, so a success code alone does not prove value is filled.
        ValueResult<Integer> result = new ValueResult<>();
        if (response == null)
            return result;
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.code = jsonObject.getInt(CODE_KEY);
            result.msg = jsonObject.getString(MSG_KEY);
            if (result.code != SUCCESS_CODE)
                return result;
            JSONObject body = jsonObject.getJSONObject(BODY_KEY);
            result.value = body.getInt("id");
            result.times = body.getInt("times");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public PageResult<BookListItem[]> parseBooklistPage(String response, String currentListId) {
        // Returns null rather than a result when response is null, unlike parseIdResult. A
        // successful reply with no body still returns success, with data null and totalRecord 0.
        if (response == null)
            return null;

        PageResult<BookListItem[]> result = new PageResult<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.code = jsonObject.getInt(CODE_KEY);
            result.msg = jsonObject.getString(MSG_KEY);
            if (result.code != SUCCESS_CODE) {
                return result;
            }
            JSONObject body = jsonObject.optJSONObject(BODY_KEY);
            if (body != null) {
                result.totalRecord = body.getInt("total");
                result.data = parseBooklists(body, currentListId);
            }

        } catch (JSONException e) {
            // Replaces a code that may already read 0, so callers checking SUCCESS_CODE skip a
            // half-parsed result.
            result.code = FAILURE_CODE;
            e.printStackTrace();
        }
        return result;
    }

    public PageResult<BookListItem[]> parseBooklistSearch(Object obj) {
        // instanceof is already false for null, so any null or non-String input returns null. The
        // lists sit at body.bkList. A missing bkList returns success with data null. A
        // JSONException keeps the code already read, unlike parseBooklistPage, which sets
        // FAILURE_CODE.
        if (obj == null || !(obj instanceof String))
            return null;

        PageResult<BookListItem[]> result = new PageResult<>();
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            result.code = jsonObject.getInt(CODE_KEY);
            result.msg = jsonObject.getString(MSG_KEY);
            if (result.code != SUCCESS_CODE)
                return result;
            JSONObject body = jsonObject.getJSONObject(BODY_KEY);
            JSONObject content = body.optJSONObject(BK_LIST_KEY);
            if (content == null)
                return result;
            JSONObject page = content.optJSONObject(PAGE_KEY);
            if (page != null) {
                result.currentPage = page.optInt(CURRENT_PAGE_KEY);
                result.totalPage = page.optInt(TOTAL_PAGE_KEY);
                result.totalRecord = page.optInt(TOTAL_RECORD_KEY);
                result.pageSize = page.optInt(PAGE_SIZE_KEY);
            }
            result.data = parseBooklistArray(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same shape as parseBooklistSearch, but the results sit at body.book and each entry is built
     * by parseDataItems, which may skip unknown types. A missing book object returns success with
     * data null.
     */
    public PageResult<SearchBook[]> parseBookSearch(Object obj) {
        if (obj == null || !(obj instanceof String))
            return null;

        PageResult<SearchBook[]> result = new PageResult<>();
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            result.code = jsonObject.getInt(CODE_KEY);
            result.msg = jsonObject.getString(MSG_KEY);
            if (result.code != SUCCESS_CODE)
                return result;
            JSONObject body = jsonObject.getJSONObject(BODY_KEY);
            JSONObject book = body.optJSONObject(BOOK_KEY);
            if (book == null)
                return result;
            JSONObject page = book.optJSONObject(PAGE_KEY);
            if (page != null) {
                result.currentPage = page.optInt(CURRENT_PAGE_KEY);
                result.totalPage = page.optInt(TOTAL_PAGE_KEY);
                result.totalRecord = page.optInt(TOTAL_RECORD_KEY);
                result.pageSize = page.optInt(PAGE_SIZE_KEY);
            }
            result.data = parseDataItems(book);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ValueResult<ResourceItem[]> parseSuggestionResult(Object obj) {
        // A null or non-String input returns a result with code -1 rather than null, unlike the
        // two search parsers.
        ValueResult<ResourceItem[]> result = new ValueResult<>();
        if (!(obj instanceof String))
            return result;

        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            result.code = jsonObject.getInt(CODE_KEY);
            result.msg = jsonObject.getString(MSG_KEY);
            if (result.code != SUCCESS_CODE)
                return result;
            JSONObject body = jsonObject.getJSONObject(BODY_KEY);
            result.value = parseSuggestions(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
