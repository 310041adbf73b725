/*
 * Models one idea posted in a topic, parsed from server JSON by fromJson and exposed through the
 * getters of its base idea type. Per-user display state (likes, liked, author, VIP, level and
 * avatar frame) is copied into a nested IdeaUserState. toJson turns that state into a flat JSON
 * string, and updateFromJson reads one back. Getters with no backing data return fixed defaults.
 */
package com.torbedor.iReader.idea.bean;

import android.text.Spanned;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicIdeaBean extends BaseIdeaBean {
    public String uniqueCheck;
    public int floor;


    public double groupId;

    public int type;
    public String userIcon;
    public String nickName;//用户名
    public String userId;//用户id
    public String remark;//想法正文
    public boolean hidden;
    public Spanned remarkFormat;

    public int ideaCount;
    /**
     * Created with each bean; fromJson fills it from the parsed fields and from the optional
     * avatarFrame object.
     */
    public IdeaUserState userState = new IdeaUserState();

    /**
     * Missing keys fall back to the optX defaults of empty string, 0 and false, so only malformed
     * JSON text throws.
     */
    public static TopicIdeaBean fromJson(String string) throws JSONException {
        JSONObject jsonObject = new JSONObject(string);
        TopicIdeaBean ideaBean = new TopicIdeaBean();
        ideaBean.topic_id = jsonObject.optString("topic_id");
        ideaBean.remark = jsonObject.optString("content");
        ideaBean.userIcon = jsonObject.optString("avatar");
        ideaBean.nickName = jsonObject.optString("nick_name");
        ideaBean.userId = jsonObject.optString("user");
        ideaBean.circle_id = jsonObject.optString("circle_id");
        ideaBean.uniqueCheck = jsonObject.optString("uniq_check");
        ideaBean.floor = jsonObject.optInt("floor");
        ideaBean.likeNum = jsonObject.optInt("like_num");
        ideaBean.liked = jsonObject.optBoolean("liked");
        // is_author arrives as a number here, and only 1 counts as true.
        ideaBean.isAuthor = jsonObject.optInt("is_author") == 1;
        JSONObject avatarFrameObj = jsonObject.optJSONObject("avatarFrame");
        if (avatarFrameObj != null) {
            ideaBean.userState.avatarFrameUrl = avatarFrameObj.optString("icon");
        }
        // When user_info is present, its nick and avatar replace the top-level nick_name and
        // avatar read above, even when they are absent and come back as empty strings.
        JSONObject userObj = jsonObject.optJSONObject("user_info");
        if(userObj != null){
            ideaBean.is_vip = userObj.optBoolean("isVip");
            ideaBean.level = userObj.optInt("level");
            ideaBean.nickName = userObj.optString("nick");
            ideaBean.userIcon = userObj.optString("avatar");
        }

        // These values are copied, not linked, so later changes to the bean's own liked or likeNum
        // fields do not reach userState.
        ideaBean.userState.liked = ideaBean.liked;
        ideaBean.userState.likeNum = ideaBean.likeNum;
        ideaBean.userState.isAuthor = ideaBean.isAuthor;
        ideaBean.userState.isVip = ideaBean.is_vip ;
        ideaBean.userState.level = ideaBean.level ;
        return ideaBean;
    }

    /**
     * A non-static inner class, so every instance is tied to a TopicIdeaBean and can reach that
     * bean's fields.
     */
    public class IdeaUserState {

        public IdeaUserState() {
        }

        public static final String AVATAR_FRAME_KEY = "avatarFrameUrl";
        public String avatarFrameUrl = "";
        public boolean liked;
        public int likeNum;
        public boolean isAuthor;
        public boolean isVip;
        public int level;

        /**
         * Writes into the enclosing bean's userState field. Empty input resets the frame, liked,
         * author and like count but keeps isVip and level. Unparsable input clears only the frame
         * URL and leaves the rest as it was.
         */
        public void updateFromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                userState.avatarFrameUrl = "";
                userState.liked = false;
                userState.isAuthor = false;
                userState.likeNum = 0;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The keys match those toJson writes, so a toJson string round-trips through
                    // this method.
                    userState.avatarFrameUrl = jsonObject.optString(AVATAR_FRAME_KEY, "");
                    userState.liked = jsonObject.optBoolean("liked");
                    userState.isAuthor = jsonObject.optBoolean("is_author");
                    userState.likeNum = jsonObject.optInt("like_num");
                    userState.isVip = jsonObject.optBoolean("isVip");
                    userState.level = jsonObject.optInt("level");
                } catch (JSONException e) {
                    userState.avatarFrameUrl = "";
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns an empty string if building the object throws, and updateFromJson treats an
         * empty string as a reset.
         */
        public String toJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(AVATAR_FRAME_KEY, avatarFrameUrl);
                jsonObject.put("like_num", likeNum);
                jsonObject.put("liked", liked);
                jsonObject.put("is_author", isAuthor);
                jsonObject.put("isVip", isVip);
                jsonObject.put("level", level);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }


    }


    @Override
    public int getFloor() {
        return floor;
    }

    @Override
    public double getGroupId() {
        return groupId;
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
        return remark;
    }

    @Override
    public Spanned getRemarkFormat() {
        return remarkFormat;
    }

    @Override
    public String getUnique() {
        return uniqueCheck;
    }

    @Override
    public String getUserAvatarUrl() {
        // Returns the avatar frame URL held in userState, not the userIcon avatar.
        return userState.avatarFrameUrl;
    }

    @Override
    public String getUserIcon() {
        return userIcon;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * The remaining getters return fixed values: time 0, type 0, an empty summary, isOrthersIdea
     * always true, and isPercent and isPrivate always false.
     */
    @Override
    public long getIdeaTime() {
        return 0;
    }

    @Override
    public int getIdeaType() {
        return 0;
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
        return false;
    }

    @Override
    public boolean isPrivate() {
        return false;
    }
}
