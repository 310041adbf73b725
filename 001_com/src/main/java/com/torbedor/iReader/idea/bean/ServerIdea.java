package com.torbedor.iReader.idea.bean;

import android.text.Spanned;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An idea of a reader as the idea server sends it (and as it is cached in the local database):
 * who wrote it, its text, the paragraph (groupId) or percent it belongs to, and its likes.
 */
public class ServerIdea extends BaseIdeaBean {
    public String userName;
    public String userId;
    public String nickName;
    public String avatar;
    /** The idea's text (HTML). */
    public String content;
    public String remarkHtml;
    public Spanned formattedRemark;
    public String unique;
    public String cycleId;
    public int bookId;
    public int chapterId;
    public int chapterIndex;
    public double groupId;
    public double percent;
    public boolean isPercent;
    public boolean notPercent;
    public int floor;
    public int ext1;
    /** The social data kept in the database's ext2 column. */
    public final Extra extra = new Extra();

    /** Likes, author, VIP and level of an idea, stored as JSON text. */
    public static class Extra {
        public boolean liked;
        public int likeNum;
        public boolean isAuthor;
        public boolean is_vip;
        public int level;

        public void parse(String json) {
            if (json == null || json.length() == 0) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(json);
                liked = obj.optBoolean("liked");
                likeNum = obj.optInt("likeNum");
                isAuthor = obj.optBoolean("isAuthor");
                is_vip = obj.optBoolean("is_vip");
                level = obj.optInt("level");
            } catch (JSONException e) {
                // unreadable text leaves the defaults
            }
        }

        public String serialize() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("liked", liked);
                obj.put("likeNum", likeNum);
                obj.put("isAuthor", isAuthor);
                obj.put("is_vip", is_vip);
                obj.put("level", level);
            } catch (JSONException e) {
                return "";
            }
            return obj.toString();
        }
    }

    public static ServerIdea fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        ServerIdea idea = new ServerIdea();
        idea.topic_id = obj.optString("topic_id");
        idea.content = obj.optString("content");
        idea.remarkHtml = idea.content;
        idea.avatar = obj.optString("avatar");
        idea.nickName = obj.optString("nick_name");
        idea.userId = obj.optString("user");
        idea.userName = idea.userId;
        idea.circle_id = obj.optString("circle_id");
        idea.cycleId = idea.circle_id;
        idea.unique = obj.optString("uniq_check");
        idea.floor = obj.optInt("floor");
        idea.likeNum = obj.optInt("like_num");
        idea.liked = obj.optBoolean("liked");
        idea.isAuthor = obj.optInt("is_author") == 1;
        JSONObject user = obj.optJSONObject("user_info");
        if (user != null) {
            idea.is_vip = user.optBoolean("isVip");
            idea.level = user.optInt("level");
            idea.nickName = user.optString("nick", idea.nickName);
            idea.avatar = user.optString("avatar", idea.avatar);
        }
        return idea;
    }

    @Override
    public String getCycleId() {
        return cycleId != null ? cycleId : circle_id;
    }

    @Override
    public int getFloor() {
        return floor;
    }

    @Override
    public double getGroupId() {
        return isPercent ? percent : groupId;
    }

    @Override
    public String getId() {
        return topic_id;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getRemark() {
        return content;
    }

    @Override
    public Spanned getRemarkFormat() {
        return formattedRemark;
    }

    @Override
    public String getUnique() {
        return unique;
    }

    @Override
    public String getUserAvatarUrl() {
        return "";
    }

    @Override
    public String getUserIcon() {
        return avatar;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public long getIdeaTime() {
        return 0;
    }

    @Override
    public int getIdeaType() {
        return isPercent ? 2 : 1;
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public boolean isOrthersIdea() {
        return true;
    }

    @Override
    public boolean isPercent() {
        return isPercent;
    }

    @Override
    public boolean isPrivate() {
        return false;
    }
}
