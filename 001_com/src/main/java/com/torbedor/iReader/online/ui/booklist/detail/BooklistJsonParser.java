/*
 * Turns booklist JSON from the server into bean objects: books added to a booklist, detail books,
 * comments, nested replies and the booklist header. Fields are read with opt* calls, so absent
 * keys give empty strings or zero. Most list parsers return null when the input is null or when
 * any element fails, instead of returning a partial list. Comment parsing is shared: parseComment,
 * parseCommentWithReplies and parseReplies all go through fillComment, which also reads each
 * comment's added books through parseReplenishBook. parseReplenishPage joins the hot and new
 * sections into one list, with the hot items first.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbedor.iReader.online.ui.booklist.Comment.BeanComment;
import com.torbedor.iReader.online.ui.booklist.Comment.BeanCommentReplies;
import com.torbedor.iReader.online.ui.booklist.Comment.CommentItem;

public class BooklistJsonParser {

    /**
     * 回复书单
     */
    public static ArrayList<BeanReplenishMoreBook> parseReplenishBooks(JSONArray books) {
        // Stays null unless every item parses; any exception, such as an element that is not an
        // object, throws away the whole list rather than returning the items read so far.
        ArrayList<BeanReplenishMoreBook> list = null;
        if (books == null) {
            return null;
        }

        try {
            ArrayList<BeanReplenishMoreBook> parsed = new ArrayList<BeanReplenishMoreBook>();
            for (int i = 0; i < books.length(); i++) {
                JSONObject item = books.getJSONObject(i);
                JSONObject comment = item.optJSONObject("comment");
                BeanReplenishMoreBook book = new BeanReplenishMoreBook();
                // A missing "comment" key gives a null mBeanComment, because parseComment returns
                // null for a null object.
                book.mBeanComment = parseComment(comment);
                book.mAuthor = item.optString("author");
                book.mBookId = item.optString("book_id");
                book.mBookName = item.optString("name");
                book.mNickName = item.optString("nick_name");
                book.mCommentId = item.optString("cmnt_id");
                // Read as an int, defaulting to 0 when the key is absent or not numeric.
                book.mLikeNumber = item.optInt("like_num", 0);
                book.mId = item.optString("id");
                book.mCoverUrl = item.optString("cover");
                parsed.add(book);
            }
            list = parsed;
        } catch (Exception e) {
        }
        return list;

    }

    /**
     * 解析书籍
     */
    public static ArrayList<AbsBeanDetail> parseDetailBooks(JSONArray books) {
        ArrayList<AbsBeanDetail> list = null;
        try {
            // Three outcomes: null input gives null, an empty array gives a new empty list, and an
            // exception inside the loop leaves list null.
            if (books != null && books.length() > 0) {
                ArrayList<AbsBeanDetail> parsed = new ArrayList<AbsBeanDetail>();
                for (int i = 0; i < books.length(); i++) {
                    BeanDetailBook book = new BeanDetailBook();
                    JSONObject detailbook = books.getJSONObject(i);
                    book.mBookIntruduce = detailbook.optString("description");
                    book.mIsISBN = detailbook.optString("is_isbn");
                    book.mBookName = detailbook.optString("name");
                    book.mAuthor = detailbook.optString("author");
                    book.mReferee = detailbook.optString("description","");

                    book.mBookCoverUrl = detailbook.optString("cover");
                    book.mLikeNumber = detailbook.optInt("like", 0);
                    book.mBookId = detailbook.optString("id");
                    book.mCanAddShelf = detailbook.optString("can_add_bookshelf");
                    parsed.add(book);
                }
                list = parsed;
            } else if (books != null && books.length() == 0) {
                return new ArrayList<>();
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * 解析单本书籍
     */
    public static BeanReplenishBook parseReplenishBook(JSONObject booknew) {
        if (booknew == null) {
            return null;
        }
        // The title comes from "book_name" here, whereas parseReplenishBookWithLike reads "name".
        // The opt calls do not throw, so the book is returned whenever the input is non-null.
        BeanReplenishBook book = new BeanReplenishBook();
        try {
            book.mAuthor = booknew.optString("author");
            book.mBookId = booknew.optString("book_id");
            book.mBookName = booknew.optString("book_name");
            book.mNickName = booknew.optString("nick_name");
            book.mCommentId = booknew.optString("cmnt_id");
        } catch (Exception e) {
        }
        return book;
    }

    /**
     * 解析评论
     */
    public static CommentItem parseComment(JSONObject comment) {
        // A null object gives null; a failure while filling also gives null, through the catch.
        if (comment == null) {
            return null;
        }
        CommentItem commentItem = null;

        try {
            CommentItem parsed = new CommentItem();
            // fillComment sets the fields shared with replies and the added books first; the
            // fields below belong only to top-level comments.
            fillComment(parsed, comment);
            parsed.replyCount = comment.optInt("reply");
            parsed.avatarUrl = comment.optString("avatar");
            parsed.likeCount = comment.optInt("agree");
            parsed.avatarFrame = comment.optString("avatarFrame");
            commentItem = parsed;
        } catch (Exception e) {
        }
        return commentItem;
    }

    /**
     * Copies the fields common to comments and replies onto the bean, then appends one
     * BeanReplenishBook per entry in "addition_books".
     */
    private static void fillComment(BeanComment comment, JSONObject item) {
        comment.userId = item.optString("user_name");
        comment.nickname = item.optString("user_nick");
        comment.createTime = item.optString("time");
        comment.content = item.optString("content");
        comment.id = item.optString("id");

        JSONArray books = item.optJSONArray("addition_books");
        if (books == null) {
            return;
        }
        int size = books.length();
        // An absent or empty "addition_books" array leaves replenishBooks untouched.
        if (size <= 0) {
            return;
        }
        try {
            // A JSONException stops the loop but keeps the books already appended, so a bad third
            // entry still leaves two books on the comment.
            for (int i = 0; i < size; i++) {
                JSONObject object = books.getJSONObject(i);
                BeanReplenishBook book = parseReplenishBook(object);
                comment.replenishBooks.add(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析评论列表
     */
    public static ArrayList<CommentItem> parseComments(JSONArray list) {
        // Elements are parsed in order; a failure on any element throws away the list and returns
        // null.
        ArrayList<CommentItem> comments = null;
        if (list == null) {
            return null;
        }
        try {
            ArrayList<CommentItem> parsed = new ArrayList<CommentItem>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject commentJson = list.getJSONObject(i);
                CommentItem commentItem = parseComment(commentJson);
                parsed.add(commentItem);
            }
            comments = parsed;
        } catch (Exception e) {
        }
        return comments;

    }

    /**
     * 解析评论及其回复
     */
    public static BeanCommentReplies parseCommentWithReplies(JSONObject comment) {
        BeanCommentReplies replies = new BeanCommentReplies();

        // A null comment throws a NullPointerException at optJSONArray, and the catch turns it
        // into a null result.
        try {
            // Each top-level reply reads its count from "reply_all" and its own nested
            // "reply_list" through parseReplies, which goes one level deep and does not follow
            // deeper lists.
            JSONArray reListArray = comment.optJSONArray("reply_list");
            if (reListArray != null) {
                ArrayList<BeanCommentReplies> repliesList = new ArrayList<BeanCommentReplies>();

                for (int i = 0; i < reListArray.length(); i++) {
                    BeanCommentReplies myreplie = new BeanCommentReplies();
                    JSONObject item = reListArray.getJSONObject(i);

                    fillComment(myreplie, item);
                    myreplie.replyCount = item.optInt("reply_all");
                    myreplie.parentId = item.optString("parent");
                    ArrayList<BeanCommentReplies> children = parseReplies(item.optJSONArray("reply_list"));
                    // Assigned only when the nested list exists, so a missing list leaves the
                    // bean's default replies value.
                    if (children != null) {
                        myreplie.replies = children;
                    }
                    repliesList.add(myreplie);
                }
                replies.replies = repliesList;

            }
            // The "parent_info" array becomes subReplies; it is null when the key is absent.
            JSONArray pArray = comment.optJSONArray("parent_info");
            replies.subReplies = parseReplies(pArray);
        } catch (Exception e) {
            return null;
        }

        return replies;
    }

    /**
     * 解析回复列表
     */
    public static ArrayList<BeanCommentReplies> parseReplies(JSONArray replies) {
        // Returns null for null input or any failure; otherwise one bean per element, carrying its
        // parent id and its "reply_all" count.
        ArrayList<BeanCommentReplies> list = null;
        if (replies == null) {
            return null;
        }

        try {
            ArrayList<BeanCommentReplies> parsed = new ArrayList<>();
            for (int i = 0; i < replies.length(); i++) {
                BeanCommentReplies replie = new BeanCommentReplies();

                JSONObject myreplie = replies.getJSONObject(i);
                fillComment(replie, myreplie);
                replie.parentId = myreplie.optString("parent");
                replie.replyCount = myreplie.optInt("reply_all");
                parsed.add(replie);
            }
            list = parsed;
        } catch (Exception e) {
        }
        return list;

    }

    /**
     * 解析书单详情
     */
    public static BeanDetail parseBooklistDetail(JSONObject json) {
        // Any exception, including one from a null json, yields null rather than a partly filled
        // BeanDetail.
        try {
            BeanDetail bookDetail = new BeanDetail();
            // Id, description, name, totals and the add and visibility flags go to mBeanUpdate;
            // user and counter fields go to BeanDetail itself.
            bookDetail.mBeanUpdate.mId = json.optString("id");
            bookDetail.mUpdateTime = json.optString("update_time");
            bookDetail.mBeanUpdate.mDescription = json.optString("description");
            bookDetail.mCommentNum = json.optInt("comment_num");
            bookDetail.mBeanUpdate.mTotalRepNum = json.optInt("total");
            bookDetail.mUserNick = json.optString("user_nick");
            bookDetail.mCreateTime = json.optString("create_time");
            bookDetail.mBeanUpdate.mName = json.optString("name");
            bookDetail.mFavNum = json.optInt("fav_num");
            bookDetail.mUserLevel = json.optInt("user_level");
            bookDetail.mBeanUpdate.mTotalBookCount = json.optInt("count");
            bookDetail.mLikeNum = json.optInt("like");
            bookDetail.mType = json.optInt("type");
            bookDetail.mUserName = json.optString("user_name");
            bookDetail.mLikeAble = json.optString("likable");
            bookDetail.mFavAble = json.optString("favorite_able");
            bookDetail.mAvatarUrl = json.optString("avatar");
            bookDetail.mStatus = json.optString("status");
            bookDetail.mBeanUpdate.mCanAdd = json.optString("can_add");
            bookDetail.mBeanUpdate.mIsPublic = json.optString("is_public");


            // Non-empty tags are joined with "、 "; empty strings are skipped so no doubled
            // separators appear.
            JSONArray tagsArray = json.optJSONArray("tags");
            if (tagsArray != null) {
                int len = tagsArray.length();
                StringBuilder tags = new StringBuilder();
                for (int i = 0; i < len; i++) {
                    String tag = tagsArray.getString(i);
                    if (!TextUtils.isEmpty(tag)) {
                        tags.append(tag + "、 ");
                    }
                }
                // For tags ["a", "", "b"] the builder holds "a、 b、 "; deleteCharAt removes the one
                // character at the last separator's start, giving "a、 b ". The test holds whenever
                // at least one non-empty tag was appended.
                if (tags.indexOf("、 ") > 0) {
                    tags.deleteCharAt(tags.lastIndexOf("、 "));
                }
                bookDetail.mTag = tags.toString();
            }

            return bookDetail;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析书籍列表
     */
    public static ArrayList<AbsBeanDetail> parseReplenishBookList(JSONArray books) {
        // Follows the same null and failure rules as parseReplenishBooks but builds each entry
        // with parseReplenishBookWithLike, typed as AbsBeanDetail.
        ArrayList<AbsBeanDetail> list = null;
        if (books == null) {
            return null;
        }

        try {
            ArrayList<AbsBeanDetail> parsed = new ArrayList<AbsBeanDetail>();
            for (int i = 0; i < books.length(); i++) {
                JSONObject item = books.getJSONObject(i);
                BeanReplenishBook book = parseReplenishBookWithLike(item);
                parsed.add(book);
            }
            list = parsed;
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 解析单本书籍
     */
    public static BeanReplenishBook parseReplenishBookWithLike(JSONObject booknew) {
        if (booknew == null) {
            return null;
        }
        BeanReplenishBook book = new BeanReplenishBook();
        try {
            book.mAuthor = booknew.optString("author");
            book.mBookId = booknew.optString("book_id");
            book.mBookName = booknew.optString("name");
            book.mNickName = booknew.optString("nick_name");
            book.mCommentId = booknew.optString("cmnt_id");
            // like_num is kept as a string defaulting to "0" here, while parseReplenishBooks reads
            // it as an int.
            book.mLikeNumber = booknew.optString("like_num", "0");
        } catch (Exception e) {
        }
        return book;
    }

    /**
     * 解析回复列表
     */
    public static BookListResult parseReplenishPage(JSONObject result) {

        // 最新回复
        JSONObject newJson = result.optJSONObject("new");
        // A missing "new" object gives count 0 and a null array, which parseReplenishBooks turns
        // into a null list.
        int newBooksCount = newJson == null ? 0 : newJson.optInt("count");
        JSONArray newArray = newJson == null ? null : newJson.optJSONArray("list");
        ArrayList<BeanReplenishMoreBook> newBooks = BooklistJsonParser
                .parseReplenishBooks(newArray);

        // 最热回复
        JSONObject hotJson = result.optJSONObject("hot");
        int hotBooksCount = hotJson == null ? 0 : hotJson.optInt("count");
        JSONArray hotArray = hotJson == null ? null : hotJson.optJSONArray("list");
        ArrayList<BeanReplenishMoreBook> hotBooks = BooklistJsonParser
                .parseReplenishBooks(hotArray);

        // The counts are the server's totals, which may differ from the number of items in each
        // list.
        BookListResult navResult = new BookListResult();
        navResult.mHotCount = hotBooksCount;
        navResult.mNewCount = newBooksCount;
        if (hotBooks != null) {
            navResult.mBooks.addAll(hotBooks);
        }
        if (newBooks != null) {
            // Inserting at the hot list's size puts the new items right after the hot ones: 3 hot
            // and 2 new give positions 0–2 hot and 3–4 new. When hot is null the index is 0.
            navResult.mBooks.addAll(hotBooks == null ? 0 : hotBooks.size(), newBooks);
        }

        return navResult;

    }


}
