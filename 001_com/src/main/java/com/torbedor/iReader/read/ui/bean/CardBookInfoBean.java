/*
 * Holds the basic fields of one book, fills them through setters or from a Parcel, and derives
 * display text from them. The Parcel form holds eight strings, then a tag count, then each tag's
 * own fields, and the Parcel constructor reads them back in that same order. getInfoSummary joins
 * subcategory, completion text and word count with a dot separator.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CardBookInfoBean implements Parcelable {
    /**
     * The spaces around the dot are part of the separator placed between summary parts.
     */
    private static final String SEPARATION_DOT = " · ";
    private String bookId;//书id
    private String bookName;//书名
    private String picUrl;//图片
    private String author;//作者
    private String completeState;//书完结状态 Y
    private String wordCount;//书字数
    private String activePrice;//书价格
    private String subCategory;//书主题分类
    private List<TagBean> mTagList;//标签list

    public CardBookInfoBean() {}

    protected CardBookInfoBean(Parcel in) {
        bookId = in.readString();
        bookName = in.readString();
        picUrl = in.readString();
        author = in.readString();
        completeState = in.readString();
        wordCount = in.readString();
        activePrice = in.readString();
        subCategory = in.readString();
        // A count of zero leaves mTagList null rather than empty, so an empty list written out
        // comes back as null. Each tag is read by TagBean's Parcel constructor with no class name
        // first, so this loop must mirror the write loop in writeToParcel.
        int len = in.readInt();
        if (len > 0) {
            mTagList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                mTagList.add(new TagBean(in));
            }
        }
    }

    public static final Creator<CardBookInfoBean> CREATOR = new Creator<CardBookInfoBean>() {
        @Override
        public CardBookInfoBean createFromParcel(Parcel in) {
            return new CardBookInfoBean(in);
        }

        @Override
        public CardBookInfoBean[] newArray(int size) {
            return new CardBookInfoBean[size];
        }
    };

    public String getActivePrice() {
        return activePrice;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * 书籍概括信息
     */
    public String getInfoSummary() {
        // Each part is appended only when non-empty, and the separator only when text already
        // precedes it, so no leading or trailing dot appears. For example, subCategory "Fantasy",
        // completeState "Y" and an empty wordCount give "Fantasy · 完结". getCompleteStateText never
        // returns an empty string, so the completion part is always present.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(getSubCategory())) {
            builder.append(getSubCategory());
        }
        if (!TextUtils.isEmpty(getCompleteStateText())) {
            if (builder.length() > 0) {
                builder.append(SEPARATION_DOT);
            }
            builder.append(getCompleteStateText());
        }
        if (!TextUtils.isEmpty(getWordCount())) {
            if (builder.length() > 0) {
                builder.append(SEPARATION_DOT);
            }
            builder.append(getWordCount());
        }
        return builder.toString();
    }

    /**
     * 获取完结状态字段
     *
     * @return 连载中/完结
     */
    public String getCompleteStateText() {
        // Only the exact string Y counts as finished. Null, empty, lowercase y or any other value
        // gives 连载中.
        if (TextUtils.equals("Y", completeState)) {
            return "完结";
        }
        return "连载中";
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public List<TagBean> getTagList() {
        return mTagList;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through here.
     */
    public void setTagList(List<TagBean> mTagList) {
        this.mTagList = mTagList;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(bookName);
        dest.writeString(picUrl);
        dest.writeString(author);
        dest.writeString(completeState);
        dest.writeString(wordCount);
        dest.writeString(activePrice);
        dest.writeString(subCategory);
        // A null list is written as count 0 so the reader skips the tag loop. Tags are written
        // inline with their own writeToParcel rather than writeParcelable, so no class name
        // precedes them.
        if (mTagList == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mTagList.size());
            for (TagBean bean:mTagList) {
                bean.writeToParcel(dest,flags);
            }
        }
    }
}
