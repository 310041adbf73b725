/*
 * Turns a JSON response string for a book detail screen into card beans and carries them between
 * components through a Parcel. parseResponse checks the top-level code. Only for code 0 does it
 * descend into body and fill the public fields through private helpers for book info, navigation
 * and comments. isValid is set true only where a bookInfo object is found, so callers should check
 * it after parsing. The format helpers build text whose first part is bold at size 18 and whose
 * suffix keeps the default style.
 */
package com.torbedor.iReader.read.ui.bean;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailBean implements Parcelable {
    /**
     * Every failing path in parseResponse resets this to false.
     */
    public boolean isValid = false;
    //简介
    public String desc;
    //简介
    public String reDesc;
    //评分与阅读人数
    public CardStarLikeBean attribute;
    //读者圈
    public CircleInfo circleInfo;
    //评论
    public CardCircleBean cardCircleBean;
    //1 开评 0 关闭
    public int commentSwitch;
    //书本信息
    public CardBookInfoBean mCardBookInfoBean;
    //小说标签
    public String mSubCategory;
    //阅读导航
    public BookNavigationBean mNavigationBean;

    public BookDetailBean() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * must change both methods, or later reads will pick up the wrong values.
     */
    protected BookDetailBean(Parcel in) {
        isValid = in.readByte() != 0;
        desc = in.readString();
        reDesc = in.readString();
        attribute = in.readParcelable(CardStarLikeBean.class.getClassLoader());
        circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        cardCircleBean = in.readParcelable(CardCircleBean.class.getClassLoader());
        commentSwitch = in.readInt();
        mCardBookInfoBean = in.readParcelable(CardBookInfoBean.class.getClassLoader());
        mSubCategory = in.readString();
    }

    /**
     * Used by the Parcelable framework to rebuild instances through the Parcel constructor.
     */
    public static final Creator<BookDetailBean> CREATOR = new Creator<BookDetailBean>() {
        @Override
        public BookDetailBean createFromParcel(Parcel in) {
            return new BookDetailBean(in);
        }

        @Override
        public BookDetailBean[] newArray(int size) {
            return new BookDetailBean[size];
        }
    };

    /**
     * Applies an absolute size of 18 (the true flag makes the unit dip) and bold to all of text,
     * then appends spannableText. The spans end exclusive at the old length, so the appended
     * suffix is neither enlarged nor bolded. For example, text "8.5" with suffix "分" shows a large
     * bold 8.5 followed by a plain 分.
     */
    private CharSequence buildStyledText(String text, String spannableText) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int l = sb.length();
        sb.setSpan(new AbsoluteSizeSpan(18, true), 0, l, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, l, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(spannableText);
        return sb;
    }

    public CharSequence styleText(String text, String spannableText) {
        return buildStyledText(text, spannableText);
    }

    /**
     * String.valueOf gives Java's double text, so 8 shows as "8.0" and 8.25 as "8.25", with 分
     * appended as the plain suffix.
     */
    public CharSequence formatCents(double value) {
        String y = String.valueOf(value);
        return buildStyledText(y, "分");
    }

    /**
     * Splits at 万 so the number before it is styled, while 万 plus the next piece becomes the plain
     * suffix. For example, "12.3万人" gives a styled "12.3" and the suffix "万人". A value without 万
     * stays whole and still gets 万 appended, so "500" shows as 500万.
     */
    public CharSequence formatTenThousand(String value) {
        String y = value;
        String w = "万";
        if (value != null) {
            if (value.contains("万")) {
                String[] array = value.split("万");
                y = array[0];
                if (array.length > 1) {
                    w += array[1];
                }
            }
        }
        return buildStyledText(y, w);
    }

    /**
     * Only a non-empty String is parsed, and any other object or null marks the bean invalid.
     * Fields are overwritten in place, so values from an earlier parse remain when the new body
     * lacks them.
     */
    public void parseResponse(Object response) {
        if (response == null || !(response instanceof String) || TextUtils.isEmpty(response.toString())) {
            isValid = false;
            return;
        }
        try {
            JSONObject result = new JSONObject(response.toString());
            // optInt returns 0 when code is absent, so a response with no code field is treated as
            // success.
            int code = result.optInt("code");
            String msg = result.optString("msg");

            if (code == 0) {
                JSONObject data = result.optJSONObject("body");
                if (data == null) {
                    isValid = false;
                    return;
                }
                //书本信息
                JSONObject bookInfo = data.optJSONObject("bookInfo");
                // A missing bookInfo leaves isValid as it was, and navigation and comments are
                // still parsed.
                if (bookInfo != null) {
                    isValid = true;
                    parseBookInfo(bookInfo);
                }
                //阅读
                JSONObject navigation = data.optJSONObject("navigation");
                if (navigation != null) {
                    parseNavigation(navigation);
                }
                //评论区、读者圈数据
                commentSwitch = data.optInt("commentSwitch");
                if (commentSwitch == 1) {
                    JSONObject commentList = data.optJSONObject("commentList");
                    if (commentList != null)
                        parseCircleInfo(commentList);
                    else
                        cardCircleBean = null;
                } else
                    cardCircleBean = null;
            } else {
                isValid = false;
            }
        } catch (JSONException e) {
            isValid = false;
            e.printStackTrace();
        }
    }

    /**
     * Creates a new mCardBookInfoBean on each call, so tags and price from an earlier parse are
     * not carried over. Missing string keys become empty strings through optString, and desc and
     * reDesc are set on this bean rather than on the card.
     */
    private void parseBookInfo(JSONObject bookInfo) {
        mCardBookInfoBean = new CardBookInfoBean();
        mCardBookInfoBean.setBookId(bookInfo.optString("bookId"));
        mCardBookInfoBean.setBookName(bookInfo.optString("bookName"));
        mCardBookInfoBean.setPicUrl(bookInfo.optString("picUrl"));
        mCardBookInfoBean.setAuthor(bookInfo.optString("author"));
        mCardBookInfoBean.setCompleteState(bookInfo.optString("completeState"));
        mCardBookInfoBean.setWordCount(bookInfo.optString("wordCount"));
        mCardBookInfoBean.setSubCategory(bookInfo.optString("subCategory"));
        desc = bookInfo.optString("desc");
        reDesc = bookInfo.optString("reDesc");
        // activePrice stays null when priceInfo is absent, unlike the other card strings, which
        // default to empty.
        JSONObject priceInfo = bookInfo.optJSONObject("priceInfo");
        if (priceInfo != null) {
            mCardBookInfoBean.setActivePrice(priceInfo.optString("activePrice"));
        }
        // When attribute is absent, the previous attribute object is kept. A missing star key
        // gives NaN from optDouble.
        JSONObject jsonAttribute = bookInfo.optJSONObject("attribute");
        if (jsonAttribute != null) {
            attribute = new CardStarLikeBean();
            //评分-星级
            attribute.mStarScore = jsonAttribute.optDouble("star");
            //星级样式
            attribute.mStarStyle = jsonAttribute.optInt("starStyle");
            //读者评分
            attribute.mScoreMark = jsonAttribute.optString("scoreMark");
            //阅读人数
            attribute.mReadNum = jsonAttribute.optString("readNum");
            //阅读人数描述
            attribute.mReadNumDesc = jsonAttribute.optString("readNumDesc");
        }
        JSONArray tagInfoArr = bookInfo.optJSONArray("tagInfo");
        // The tag list is set only for a non-empty array. Otherwise the new card keeps a null tag
        // list.
        if (tagInfoArr != null && tagInfoArr.length() > 0) {
            List<TagBean> tags = new ArrayList<>();
            for (int i = 0, l = tagInfoArr.length(); i < l; i++) {
                JSONObject jsonTag = tagInfoArr.optJSONObject(i);
                TagBean bean = new TagBean();
                bean.id = jsonTag.optString("id");
                bean.name = jsonTag.optString("name");
                bean.url = jsonTag.optString("url");

                tags.add(bean);
            }
            mCardBookInfoBean.setTagList(tags);
        }
    }

    /**
     * Replaces any earlier navigation bean with one holding url and desc, empty when those keys
     * are missing.
     */
    private void parseNavigation(JSONObject jsonNavigation) {
        mNavigationBean = new BookNavigationBean();
        mNavigationBean.url = jsonNavigation.optString("url");
        mNavigationBean.desc = jsonNavigation.optString("desc");
    }

    /**
     * A circleInfo object creates a new CardCircleBean that shares the new CircleInfo. The first
     * entry of list then counts as the latest comment: it either builds the card through the
     * JSONObject constructor or, if a card already exists, goes to parseComment. With neither key
     * present, cardCircleBean keeps what it held before.
     */
    private void parseCircleInfo(JSONObject commentList) {
        JSONObject circleInfo = commentList.optJSONObject("circleInfo");
        if (circleInfo != null) {
            cardCircleBean = new CardCircleBean();
            this.circleInfo = new CircleInfo();
            this.circleInfo.topicNum = circleInfo.optInt("topicNum");
            this.circleInfo.replyNum = circleInfo.optInt("replyNum");
            this.circleInfo.totalNum = circleInfo.optInt("totalNum");
            this.circleInfo.commentTotalNum = circleInfo.optInt("commentTotalNum");
            this.circleInfo.fansNum = circleInfo.optString("fansNum");
            this.circleInfo.circleId = circleInfo.optString("circleId");
            this.circleInfo.url = circleInfo.optString("url");
            cardCircleBean.circleInfo = this.circleInfo;
        }
        JSONArray jsonArray = commentList.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject latestJsonObject = jsonArray.optJSONObject(0);
            if (cardCircleBean == null) {
                cardCircleBean = new CardCircleBean(latestJsonObject);
            } else {
                cardCircleBean.parseComment(latestJsonObject);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeString(desc);
        dest.writeString(reDesc);
        dest.writeParcelable(attribute, flags);
        dest.writeParcelable(circleInfo, flags);
        dest.writeParcelable(cardCircleBean, flags);
        dest.writeInt(commentSwitch);
        dest.writeParcelable(mCardBookInfoBean, flags);
        dest.writeString(mSubCategory);
    }
}
