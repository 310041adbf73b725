package reader.chapter;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One chapter comment (a topic of the chapter's circle), as the server sends it: the same topic
 * keys the idea beans read ("topic_id", "content", "nick_name", "avatar", "like_num", "liked"; a
 * "user_info" object's "nick" and "avatar" win over the top-level ones).
 */
public class TopicInfo {

    public String topicId;
    public String content;
    public String nickName;
    public String avatar;
    public String userId;
    public int likeNum;
    public boolean liked;

    /** The topic of a whole answer ({"code", "body": topic}); null when the answer has none. */
    public static TopicInfo parse(String response) {
        // A null or empty answer returns null before any parsing. Malformed JSON returns null too,
        // through the catch below.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject body = new JSONObject(response).optJSONObject("body");
            return body == null ? null : fromJson(body);
        } catch (Exception e) {
            return null;
        }
    }

    /** The topic of the answer's body alone; null when it is not a topic. */
    public static TopicInfo parseBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(body));
        } catch (Exception e) {
            return null;
        }
    }

    private static TopicInfo fromJson(JSONObject json) {
        TopicInfo topic = new TopicInfo();
        // org.json's optString gives "" for a missing key, so the String fields are never null
        // here.
        topic.topicId = json.optString("topic_id");
        topic.content = json.optString("content");
        topic.nickName = json.optString("nick_name");
        topic.avatar = json.optString("avatar");
        topic.userId = json.optString("user");
        // A missing or non-numeric like_num gives 0, and a missing liked gives false.
        topic.likeNum = json.optInt("like_num");
        topic.liked = json.optBoolean("liked");
        // "user_info" is read last so its "nick" and "avatar" replace the top-level values. A key
        // missing there keeps the top-level one.
        JSONObject user = json.optJSONObject("user_info");
        if (user != null) {
            topic.nickName = user.optString("nick", topic.nickName);
            topic.avatar = user.optString("avatar", topic.avatar);
        }
        return topic;
    }
}
