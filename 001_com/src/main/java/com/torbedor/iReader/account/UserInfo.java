package com.torbedor.iReader.account;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account data the app keeps: name and type, device-based user id, login token (ken), profile
 * (nick name, avatar, phone, bound accounts) and the zy eid. A user is valid once it has both a
 * name and an id; a tourist has an id only.
 */
public class UserInfo {
    public String userId = "";
    public String userName = "";
    public String userType = "";
    public String ken = "";
    /**
     * reset sets this true again.
     */
    public boolean keyUnset = true;
    public String nickName = "";
    public String avatar = "";
    /** The avatar as the server sent it, before conversion. */
    public String avatarUrl = "";
    public String phone = "";
    public String wechat = "";
    public String qq = "";
    public String zyEid = "";
    public String token = "";

    public boolean isValid() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId);
    }

    public boolean hasKen() {
        return !TextUtils.isEmpty(ken);
    }

    public void reset() {
        userId = "";
        userName = "";
        userType = "";
        ken = "";
        keyUnset = true;
        nickName = "";
        avatar = "";
        avatarUrl = "";
        phone = "";
        wechat = "";
        qq = "";
        zyEid = "";
        token = "";
    }

    /** Takes every field of the other user that is set. */
    public void copyFrom(UserInfo from) {
        if (from == null) {
            return;
        }
        // Empty fields in the other user never clear set ones here.
        userId = pick(from.userId, userId);
        userName = pick(from.userName, userName);
        userType = pick(from.userType, userType);
        ken = pick(from.ken, ken);
        // Always taken from the other user, even where its other fields are empty.
        keyUnset = from.keyUnset;
        nickName = pick(from.nickName, nickName);
        avatar = pick(from.avatar, avatar);
        avatarUrl = pick(from.avatarUrl, avatarUrl);
        phone = pick(from.phone, phone);
        wechat = pick(from.wechat, wechat);
        qq = pick(from.qq, qq);
        zyEid = pick(from.zyEid, zyEid);
        token = pick(from.token, token);
    }

    /**
     * Reads the profile fields of a user message into the user; fields the message lacks are kept.
     * Bad JSON leaves the user as it was.
     */
    public static void parse(String json, UserInfo user) {
        if (TextUtils.isEmpty(json) || user == null) {
            return;
        }
        try {
            parseJson(json, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** As {@link #parse}, but bad JSON is thrown. */
    public static void parseJson(String json, UserInfo user) throws JSONException {
        JSONObject o = new JSONObject(json);
        // The first key present wins; JSON null is skipped, but an empty string is taken and
        // clears the field.
        user.userName = opt(o, user.userName, "userName", "username", "usr");
        user.nickName = opt(o, user.nickName, "nickName", "nickname", "nick");
        // Both avatar fields read either key, in opposite order, so a message with one key fills
        // both.
        user.avatarUrl = opt(o, user.avatarUrl, "avatarUrl", "avatar");
        user.avatar = opt(o, user.avatar, "avatar", "avatarUrl");
        user.phone = opt(o, user.phone, "phone", "phoneNum");
        user.wechat = opt(o, user.wechat, "wechat", "weixin");
        user.qq = opt(o, user.qq, "qq");
    }

    private static String opt(JSONObject o, String current, String... keys) {
        for (String key : keys) {
            String v = o.optString(key, null);
            if (v != null && !"null".equals(v)) {
                return v;
            }
        }
        return current;
    }

    private static String pick(String value, String current) {
        return TextUtils.isEmpty(value) ? current : value;
    }
}
