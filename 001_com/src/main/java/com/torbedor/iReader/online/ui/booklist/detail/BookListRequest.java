package com.torbedor.iReader.online.ui.booklist.detail;

import android.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import app.booklist.BooklistApi;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONArray;

/**
 * Requests of the book list detail, reply and comment screens. Every request posts a signed form
 * (with the signed-in "user_name") to the book list client service and answers through the
 * listener: event 0 on failure, event 5 with the response text.
 */
public class BookListRequest {

    /** Page size of every paged request. */
    public static final int PAGE_SIZE = 20;

    /**
     * All endpoints share the book list base URL. Each method below posts one signed form to one
     * of them.
     */
    static final String DETAIL_URL = BooklistApi.BOOKLIST_URL + "/client_get_booklist_detail";
    static final String BOOKS_URL = BooklistApi.BOOKLIST_URL + "/client_get_booklist_books";
    static final String REPLENISH_URL = BooklistApi.BOOKLIST_URL + "/client_get_addition_books";
    static final String UPDATE_URL = BooklistApi.BOOKLIST_URL + "/client_update_booklist";
    static final String DELETE_BOOK_URL = BooklistApi.BOOKLIST_URL + "/client_delete_books";
    static final String DELETE_ADDITION_BOOK_URL = BooklistApi.BOOKLIST_URL + "/client_delete_addition_book";
    static final String LIKE_URL = BooklistApi.BOOKLIST_URL + "/client_like_booklist";
    static final String LIKE_ADDITION_BOOK_URL = BooklistApi.BOOKLIST_URL + "/client_like_addition_book";
    static final String ADD_FAVORITE_URL = BooklistApi.BOOKLIST_URL + "/client_add_favorite";
    static final String REMOVE_FAVORITE_URL = BooklistApi.BOOKLIST_URL + "/client_delete_favorite";
    static final String COMMENT_LIST_URL = BooklistApi.BOOKLIST_URL + "/client_get_comments";
    static final String COMMENT_REPLIES_URL = BooklistApi.BOOKLIST_URL + "/client_get_comment_detail";
    static final String REPLY_LIST_URL = BooklistApi.BOOKLIST_URL + "/client_get_replies";
    static final String LIKE_COMMENT_URL = BooklistApi.BOOKLIST_URL + "/client_like_comment";
    static final String DELETE_COMMENT_URL = BooklistApi.BOOKLIST_URL + "/client_delete_comment";
    static final String ADD_COMMENT_URL = BooklistApi.BOOKLIST_URL + "/client_add_comment";
    static final String ADD_REPLY_URL = BooklistApi.BOOKLIST_URL + "/client_add_reply";
    static final String ADD_ADDITION_BOOK_URL = BooklistApi.BOOKLIST_URL + "/client_add_addition_book";
    /** Answers with a "command" that the download handler runs to put the book on the shelf. */
    static final String ADD_TO_SHELF_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Booklist.AddBookshelf&bid=";

    /** The list's header data; {@code editable} is "true" from the edit screen, else "false". */
    public void loadDetail(String bookListId, String editable, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        params.put("is_edit", editable);
        post(DETAIL_URL, params, listener);
    }

    /** A page of the list's books; {@code editable} as for {@link #loadDetail}. */
    public void requestBookListPage(String bookListId, int pageIndex, String editable,
                                    OnHttpsEventListener listener) {
        Map<String, String> params = pageParams(pageIndex);
        params.put("id", bookListId);
        params.put("is_edit", editable);
        post(BOOKS_URL, params, listener);
    }

    /** A page of reader-added books: {"hot": {count, list}, "new": {count, list}}. */
    public void requestReplenishPage(String bookListId, int pageIndex, OnHttpsEventListener listener) {
        Map<String, String> params = pageParams(pageIndex);
        params.put("id", bookListId);
        post(REPLENISH_URL, params, listener);
    }

    /** Saves name, description, "can_add" and "is_public" of {@code detail}. */
    public void updateDetail(BeanDetail detail, OnHttpsEventListener listener) {
        // Passing null for both texts keeps the name and description already held in
        // detail.mBeanUpdate.
        updateInfo(null, null, detail, listener);
    }

    /**
     * Saves the list's settings; a non-null {@code name} or {@code description} replaces the one in
     * {@code detail}, which itself stays unchanged until the caller applies the answer.
     */
    public void updateInfo(String name, String description, BeanDetail detail,
                           OnHttpsEventListener listener) {
        BeanUpdate bean = detail.mBeanUpdate;
        Map<String, String> params = baseParams();
        // Every field comes from detail.mBeanUpdate, and null fields go as empty strings, so the
        // form always carries all five keys.
        params.put("id", nonNull(bean.mId));
        params.put("name", name != null ? name : nonNull(bean.mName));
        params.put("description", description != null ? description : nonNull(bean.mDescription));
        params.put("can_add", nonNull(bean.mCanAdd));
        params.put("is_public", nonNull(bean.mIsPublic));
        post(UPDATE_URL, params, listener);
    }

    /** Removes one book (or ISBN id) from the list. */
    public void deleteBookFromList(String bookListId, String bookId, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        // 'books' is the text of a JSON array even for a single id, e.g. bookId 123 is sent as
        // ["123"].
        params.put("books", new JSONArray().put(bookId).toString());
        post(DELETE_BOOK_URL, params, listener);
    }

    /** Removes a book a reader added with a comment. */
    public void deleteReplenishBook(String bookListId, String bookId, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        params.put("book_id", bookId);
        post(DELETE_ADDITION_BOOK_URL, params, listener);
    }

    public void like(String bookListId, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        post(LIKE_URL, params, listener);
    }

    /** Likes a reader-added book entry ({@code entryId} is the entry's own id). */
    public void likeReplenishBook(String bookListId, String entryId, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        // Unlike the other calls, 'id' is the entry here, not the list; the list goes as
        // 'booklist_id'.
        params.put("booklist_id", bookListId);
        params.put("id", entryId);
        post(LIKE_ADDITION_BOOK_URL, params, listener);
    }

    public void addFavorite(String bookListId, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        post(ADD_FAVORITE_URL, params, listener);
    }

    public void removeFavorite(String bookListId, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        // 'ids' is JSON array text as in deleteBookFromList, unlike the plain 'id' of addFavorite.
        params.put("ids", new JSONArray().put(bookListId).toString());
        post(REMOVE_FAVORITE_URL, params, listener);
    }

    /** A page of the list's comments. */
    public void requestCommentList(String bookListId, int pageIndex, OnHttpsEventListener listener) {
        Map<String, String> params = pageParams(pageIndex);
        params.put("id", bookListId);
        post(COMMENT_LIST_URL, params, listener);
    }

    /** A comment ("cmnt") with a page of its replies ("reply_list", "parent_info"). */
    public void requestCommentReplies(String commentId, int pageIndex, OnHttpsEventListener listener) {
        Map<String, String> params = pageParams(pageIndex);
        // The comment id goes as 'cmnt_id', the same key loadReplies uses for a reply id.
        params.put("cmnt_id", commentId);
        post(COMMENT_REPLIES_URL, params, listener);
    }

    /** A further page of the replies under one reply. */
    public void loadReplies(String replyId, int pageIndex, OnHttpsEventListener listener) {
        Map<String, String> params = pageParams(pageIndex);
        // A reply id is sent under the comment key 'cmnt_id'.
        params.put("cmnt_id", replyId);
        post(REPLY_LIST_URL, params, listener);
    }

    public void likeComment(String bookListId, String commentId, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        params.put("cmnt_id", commentId);
        post(LIKE_COMMENT_URL, params, listener);
    }

    /** Deletes a comment or a reply. */
    public void deleteComment(String bookListId, String commentId, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        params.put("cmnt_id", commentId);
        post(DELETE_COMMENT_URL, params, listener);
    }

    /** Posts a comment on the list. */
    public void addComment(String bookListId, String content, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        // Null content is sent as an empty string, so the key is always present.
        params.put("content", nonNull(content));
        post(ADD_COMMENT_URL, params, listener);
    }

    /** Posts a reply to a comment or to a reply. */
    public void addReply(String bookListId, String commentId, String content, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        params.put("cmnt_id", commentId);
        params.put("content", nonNull(content));
        post(ADD_REPLY_URL, params, listener);
    }

    /** Adds a reader's book to the list, with the reader's recommendation. */
    public void addReplenishBook(String bookListId, String bookId, String recommend, OnHttpsEventListener listener) {
        Map<String, String> params = baseParams();
        params.put("id", bookListId);
        params.put("book_id", bookId);
        params.put("recommend", nonNull(recommend));
        post(ADD_ADDITION_BOOK_URL, params, listener);
    }

    /** Asks for the shelf command of a book; answers through a plain HTTP channel. */
    public void addBookToShelf(String bookId, OnHttpEventListener listener) {
        // Unlike every other request, this one is not signed, goes over HttpChannel and is a GET.
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        // The book id is appended right after 'bid=', then the common URL parameters are added.
        channel.getUrlString(URL.appendURLParam(ADD_TO_SHELF_URL + bookId));
    }

    /**
     * Each call builds a fresh ArrayMap, so requests never share a form. Every form starts with
     * the signed-in user's name.
     */
    private static Map<String, String> baseParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        return params;
    }

    private static Map<String, String> pageParams(int pageIndex) {
        Map<String, String> params = baseParams();
        // 'start' is the page index as given, not an item offset such as pageIndex * PAGE_SIZE.
        params.put("start", String.valueOf(pageIndex));
        // The size is always PAGE_SIZE (20), whatever the screen shows.
        params.put("size", String.valueOf(PAGE_SIZE));
        return params;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Signs the form (last, so every field is covered) and posts it. */
    private static void post(String url, Map<String, String> params, OnHttpsEventListener listener) {
        BaseAccountHandler.signParams(params);
        new HttpsChannel(listener).onPost(URL.appendURLParamNoSign(url), params);
    }
}
