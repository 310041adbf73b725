/*
 * Keeps a persisted JSON list of pending "add to shelf" requests under the key
 * add_to_shelf_booklist and sends the requests to the server. addBookToShelf first moves a book
 * that is already on the shelf to the top, then makes an HTTP request. For listen_book entries it
 * fetches book info and inserts the result into the voice cache. For other types it fetches a
 * download command and passes it to the download handler. The request callbacks add entries to the
 * pending list or remove them through updatePendingBook, and syncPendingBooks replays every stored
 * entry. The class also sends a broadcast carrying a message and can show a task dialog in the
 * reader.
 */
package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.callalor.JsBridgeActions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.PendingBook;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.IdeaTaskDilaog;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.voice.cache.VoiceCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NocketBroadcastReceiver extends BroadcastReceiver {

    public final static int MAX_RETRY_COUNT = 3;

    public static final String TAG = "NocketBroadcastReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public static void syncPendingBooks() {
        // When the key is absent the default "[]" is used, and the loop below does nothing.
        String content = SPHelperTemp.getInstance().getString("add_to_shelf_booklist", "[]");
        try {
            JSONArray addList = new JSONArray(content);
            if(addList.length() > 0) {
                for (int i = 0; i < addList.length(); i++) {
                    // Each stored element is turned back into a string and handled as a fresh
                    // request. Responses arrive in callbacks, so any edits to the stored list
                    // happen later than this loop.
                    addBookToShelf(addList.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable stored content is replaced with an empty array.
            SPHelperTemp.getInstance().setString("add_to_shelf_booklist", "[]");
        }
    }


    private static void updatePendingBook(String bookId, String book_type, boolean remove,String from) {

        // A blank id or type leaves the stored list unchanged.
        if(TextUtils.isEmpty(bookId) || TextUtils.isEmpty(book_type))
            return;

        String content = SPHelperTemp.getInstance().getString("add_to_shelf_booklist", "[]");

        try {
            JSONArray addList = new JSONArray(content);
            if(remove) { // from pendlist remove
                if(addList.length() > 0) {
                    for (int i = 0; i < addList.length(); i++) {
                        // Entries are matched only when both the bookId and the bookType are
                        // equal.
                        PendingBook item = JSON.parseObject(addList.get(i).toString(), PendingBook.class);
                        if(item != null && bookId.equals(item.bookId) && book_type.equals(item.bookType)) {
                            addList.remove(i);
                        }
                    }
                }

            } else { // add to pendlist
                // An entry is appended only when no stored entry has the same id and type, so
                // repeated failures do not duplicate it.
                boolean hasExist = false;
                if(addList.length() > 0) {
                    for (int i = 0; i < addList.length(); i++) {
                        PendingBook item = JSON.parseObject(addList.get(i).toString(), PendingBook.class);
                        if(item != null && bookId.equals(item.bookId) && book_type.equals(item.bookType)) {
                            hasExist = true;
                        }
                    }
                }
                if(!hasExist) {
                    PendingBook item = new PendingBook();
                    item.bookId = bookId;
                    item.bookType = book_type;
                    // The PendingBook bean is converted with JSON.toJSON and appended to the
                    // org.json array.
                    addList.put((JSONObject) JSON.toJSON(item));
                }
            }

            // The whole list is written back as a string after each add or remove.
            SPHelperTemp.getInstance().setString("add_to_shelf_booklist", addList.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            // A stored value that cannot be parsed is replaced with an empty list; the entry for
            // this call is not kept either.
            SPHelperTemp.getInstance().setString("add_to_shelf_booklist", "[]");
        }

    }

    /**
     * Nocket请求加入到书架
     * {
     *      "book_type":"listen_book",
     *      "book_id":"xxxxx",
     * }
     */
    public static void addBookToShelf(String data) {
        try {
            if(TextUtils.isEmpty(data))
                return;

            // The payload must be a JSON object. A missing book_id ends the call, while a
            // non-numeric id makes Integer.valueOf below throw NumberFormatException, which this
            // catch does not handle, so it propagates to the caller.
            org.json.JSONObject json = new org.json.JSONObject(data);
            String book_id = json.optString("book_id");
            String book_type = json.optString("book_type");
            if(TextUtils.isEmpty(book_id))
                return;

            // One channel per call; its listener is set before the request starts, in each branch.
            HttpChannel channel = new HttpChannel();

            //书架有这本上移
            if("listen_book".equals(book_type)) {
                // listen_book entries are looked up on the shelf as type 26, other types by id
                // alone; a book found on the shelf is moved to first place before the network
                // request.
                if(PluginRely.isExistInBookshelf(26, Integer.valueOf(book_id))){
                    DBAdapter.getInstance().pushBookToFirstOrder(DBAdapter.getInstance().queryBookID(Integer.valueOf(book_id), 26).mID);
                }
            } else {
                if(PluginRely.isExistInBookshelf(Integer.valueOf(book_id))){
                    DBAdapter.getInstance().pushBookToFirstOrder(DBAdapter.getInstance().queryBookID(Integer.valueOf(book_id)).mID);
                }
            }

            if("listen_book".equals(book_type)) {
                Map<String, String> params = new HashMap<>();
                // The parameters are signed before the URL is built, and bookType=26 is appended
                // after the signed query string.
                params.put("usr", Account.getInstance().getUserName());
                params.put("bookId", book_id);
                BaseAccountHandler.signParams(params);
                String url = URL.appendURLParam(URL.URL_GET_BOOK_INFO + Util.getUrledParamStr(params, "usr"))+ "&bookType=26";

                channel.setOnHttpEventListener(new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object body) {
                        switch(event){
                            case 0:
                                //请求失败，加入待同步列表
                                updatePendingBook(book_id, book_type, false, " EVENT_ON_ERROR");
                                break;
                            // Event 5 delivers the response body, which is cast to String.
                            case 5:
                                try {
                                    if(body != null) {
                                        org.json.JSONObject jsonObject = new org.json.JSONObject((String) body);

                                        //成功
                                        if (jsonObject.getInt("code") == 0) {

                                            // Only array elements whose bookId equals the
                                            // requested id are stored; the loop stops at the first
                                            // null element.
                                            JSONArray books = jsonObject.getJSONArray("body");
                                            int size = books == null ? 0 : books.length();
                                            for (int i = 0; i < size && books.get(i) != null; i++) {
                                                org.json.JSONObject book = new org.json.JSONObject(books.get(i).toString());
                                                if (book_id.equals(book.optString("bookId"))) {
                                                    HashMap<String, String> labels = new HashMap<String, String>();
                                                    labels.put("type", String.valueOf(26));
                                                    labels.put("albumId", book_id);
                                                    labels.put("albumName", book.optString("bookName"));
                                                    labels.put("author", book.optString("author"));
                                                    labels.put("player", book.optString("player"));

                                                    int bookType = Integer.parseInt(labels.get("type"));
                                                    if (bookType == 26 || bookType == 27) {
                                                        VoiceCache.insertBookFromParams(bookType, labels);
                                                    }
                                                    // The pending entry is removed only after a matching
                                                    // book is inserted; a non-zero code or no match
                                                    // leaves the list as it was.
                                                    updatePendingBook(book_id, book_type, true, "BOOKTYPE_ALBUM BOOKTYPE_VOICE");
                                                }
                                            }

                                        }

                                    } else {
                                        // A null body is queued for a later sync.
                                        updatePendingBook(book_id, book_type, false, "data isEmpty");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any parse or cast failure in this branch queues the book for
                                    // a retry.
                                    updatePendingBook(book_id, book_type, false, e.toString());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                channel.getUrlString(url);

            } else {
                channel.setOnHttpEventListener(new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object body) {
                        switch(event){
                            case 0:
                                //请求失败，加入待同步列表
                                updatePendingBook(book_id, book_type, false, " EVENT_ON_ERROR");
                                break;
                            case 5:
                                try {
                                    if(body != null) {
                                        //标记为仅加入书架并从云端同步
                                        org.json.JSONObject command = new org.json.JSONObject((String) body);
                                        // The command is marked as add-to-shelf-only, and its
                                        // bookCatalog, if present, is flagged for cloud sync
                                        // before it is passed to the download handler with all
                                        // three flags false.
                                        org.json.JSONObject commandJ = command.getJSONObject("command");
                                        if (commandJ != null) {
                                            commandJ.put("jsonClientAddToBookshelfOnly", true);
                                            org.json.JSONObject jsonBookCover = commandJ.getJSONObject("Data");
                                            if(jsonBookCover != null) {
                                                org.json.JSONObject bookCatalog = jsonBookCover.optJSONObject("bookCatalog");
                                                if (bookCatalog != null) {
                                                    bookCatalog.put("isCloudSync", true);
                                                }
                                            }
                                        }
                                        JsBridgeActions.downloadStateHandler.downloadBookWithOptions(commandJ, false, false, false);
                                        // Once the command is handed off, the entry leaves the
                                        // pending list.
                                        updatePendingBook(book_id, book_type, true,"download2");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // In this branch an exception also removes the entry, unlike
                                    // the listen_book branch, where an exception queues it.
                                    updatePendingBook(book_id, book_type, true, e.toString());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                // The book id is concatenated directly onto the download URL before the shared
                // parameters are appended.
                channel.getUrlString(URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD_BOOK + (book_id)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showIdeaTaskDialog(String data){
        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            final String itaskId = json.optString("itask_id");
            String desc = json.optString("desc");
            final String toastMsg = json.optString("toast_msg");
            // The dialog appears only when the current activity is the TXT reader, the account is
            // logged in and the never-tip flag is unset.
            if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT && Account.getInstance().isLoginSuccessful() && !SPHelperTemp.getInstance().getBoolean("key_idea_task_never_tip", false)) {
                new IdeaTaskDilaog(APP.getCurrActivity(), desc, new IdeaTaskDilaog.IObtainListener() {
                    @Override
                    public void onObtain() {
                        // Tapping obtain requests the reward with the task id formatted into the
                        // URL; event 0 shows a failure toast.
                        HttpChannel hc = new HttpChannel();
                        hc.setOnHttpEventListener(new OnHttpEventListener() {
                            @Override
                            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                                switch(event){
                                    case 0:
                                        APP.showToast(R.string.toast_idea_task_obtain_fail);
                                        break;
                                    case 5:
                                        String info = (String) obj;
                                        try {
                                            org.json.JSONObject result = new org.json.JSONObject(info);
                                            // A missing code counts as -1; code 0 shows the
                                            // toast_msg from the original payload, and anything
                                            // else shows the server's msg.
                                            if (result.optInt("code", -1) == 0) {
                                                APP.showToast(toastMsg);
                                            } else {
                                                APP.showToast(result.optString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        String url = String.format(URL.URL_TASK_REWARDED, itaskId);
                        url = URL.appendURLParam(url);
                        hc.getUrlString(url);
                    }
                }).show();

                //曝光
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                // These fields describe an exposure event for the dialog, recorded right after it
                // is shown.
                params.put("page_type", "reading");
                params.put("page_name", "书籍阅读页");
                params.put("cli_res_type", "expose");
                params.put("block_type", "window");
                params.put("block_name", "想法任务弹窗");
                params.put("block_id", "");
                params.put("block_pos", "");
                BEvent.showEvent(params, true, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendNocketBroadcast(String msg){
        // The action is the package name with "nocket_notify" appended directly, with no
        // separator, so receivers must register that exact string; the message travels in the
        // "content" extra.
        Intent intent = new Intent(APP.getPackageName()+"nocket_notify");
        intent.putExtra("content", msg);
        APP.getAppContext().sendBroadcast(intent);
    }

}
