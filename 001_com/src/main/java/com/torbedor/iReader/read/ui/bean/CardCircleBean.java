package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** The latest comment of a book's reader circle, shown on the book-detail page. */
public class CardCircleBean implements Parcelable {
    public CircleInfo circleInfo;
    public String nick;
    public String avatar;
    public String content;
    public String ts;
    public String url;
    public int vote;
    public String id;

    public CardCircleBean() {
    }

    public CardCircleBean(JSONObject comment) {
        parseComment(comment);
    }

    public void parseComment(JSONObject comment) {
        // A null comment leaves every field as it was.
        if (comment == null) {
            return;
        }
        id = comment.optString("id");
        content = comment.optString("content");
        // When "ts" is missing, "time" is used instead; if both are missing, the value is the
        // empty string, not null.
        ts = comment.optString("ts", comment.optString("time"));
        url = comment.optString("url");
        vote = comment.optInt("vote");
        JSONObject user = comment.optJSONObject("user");
        if (user != null) {
            // The nick comes from the nested user object, falling back to its "name". Without a
            // user object, the comment's own fields are used.
            nick = user.optString("nick", user.optString("name"));
            avatar = user.optString("avatar");
        } else {
            nick = comment.optString("nick");
            avatar = comment.optString("avatar");
        }
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them; changing one side
     * without the other mixes up the fields.
     */
    protected CardCircleBean(Parcel in) {
        // parseComment never sets circleInfo, so it may be null, and
        // writeParcelable/readParcelable carry that null through.
        circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        nick = in.readString();
        avatar = in.readString();
        content = in.readString();
        ts = in.readString();
        url = in.readString();
        vote = in.readInt();
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(circleInfo, flags);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeString(content);
        dest.writeString(ts);
        dest.writeString(url);
        dest.writeInt(vote);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardCircleBean> CREATOR = new Creator<CardCircleBean>() {
        @Override
        public CardCircleBean createFromParcel(Parcel in) {
            return new CardCircleBean(in);
        }

        @Override
        public CardCircleBean[] newArray(int size) {
            return new CardCircleBean[size];
        }
    };
}
