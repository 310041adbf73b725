/*
 * Turns message-service JSON text into MsgResponse objects. Each method reads "code" with -1 as
 * the default, so a reply without a code counts as a failure. A non-zero code throws
 * JSONCodeException carrying the code, and text that is not a JSON object throws JSONException.
 * parseGroups maps a "body" array of groups to rows styled "msg_group", and parseMsgList maps
 * "body.data" items, including their optional "ext" block. checkResult only validates the code and
 * reads msg.
 */
package com.torbedor.iReader.message.data;

import com.torbedor.iReader.exception.JSONCodeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgParser {

    public static MsgResponse<MsgBody> parseGroups(String data) throws JSONException, JSONCodeException {
        MsgResponse<MsgBody> response = new MsgResponse<>();
        JSONObject root = new JSONObject(data);
        // The -1 default makes a missing "code" take the error branch below.
        int code = root.optInt("code", -1);
        response.code = code;

        MsgBody body = new MsgBody();
        if (code == 0) {
            JSONArray groupList = root.optJSONArray("body");
            List<MsgItemData> dataList = new ArrayList<>();
            for (int i = 0; i < groupList.length(); i++) {
                //消息实体解析
                JSONObject item = groupList.optJSONObject(i);
                // For a group, the group's "title" becomes the row content, while "group_name"
                // becomes the row title.
                String finalTitle = item.optString("title");
                MsgItemData d = new MsgItemData();
                String groupName = item.optString("group_name");
                d.setTitle(groupName);
                d.setType(item.optString("group_type"));
                d.setIcon(item.optString("icon"));
                String timeStamp = item.optString("timestamp");
                d.setPublishTime(timeStamp);
                d.setContent(finalTitle);
                // Only the exact string "0" marks the group as read (1). Any other value,
                // including "" when the key is missing, gives 0, which the list shows as unread.
                if ("0".equals(timeStamp)) {
                    d.setIsRead(1);
                } else {
                    d.setIsRead(0);
                }
                // Every group row gets the fixed style "msg_group", whatever the server sends.
                d.setStyle("msg_group");
                dataList.add(d);
            }

            body.setMsgList(dataList);
            // A group list has no paging cursor, so lastId is set to an empty string.
            body.setLastId("");
            response.data = body;
        } else {
            // The response is never returned on this path; the msg only reaches callers inside the
            // exception text, e.g. code 5 with msg "x" gives "code:5 msg:x".
            response.msg = root.optString("msg");
            //整理异常结果
            throw new JSONCodeException(code, "code:" + code + " msg:" + response.msg);
        }

        return response;
    }

    public static MsgResponse<MsgBody> parseMsgList(String data) throws JSONException, JSONCodeException {
        MsgResponse<MsgBody> response = new MsgResponse<>();
        JSONObject root = new JSONObject(data);
        int code = root.optInt("code", -1);
        response.code = code;
        MsgBody body = new MsgBody();
        if (code == 0) {
            // Here "body" is expected to be an object whose "data" array holds the messages,
            // unlike the groups reply, where "body" is the array itself.
            JSONObject bodyData = root.optJSONObject("body");
            JSONArray msgList = bodyData.optJSONArray("data");

            List<MsgItemData> dataList = new ArrayList<>();
            for (int i = 0; i < msgList.length(); i++) {
                //消息实体解析
                JSONObject item = msgList.optJSONObject(i);
                MsgItemData d = new MsgItemData();
                d.setId(item.optString("id"));
                d.setTitle(item.optString("title"));
                d.setContent(item.optString("content"));
                d.setIcon(item.optString("icon"));
                d.setUrl(item.optString("url"));
                d.setSource(item.optString("source"));
                // optInt returns 0 when "isRead" is missing, so such a message shows as unread.
                d.setIsRead(item.optInt("isRead"));
                d.setPublishTime(item.optString("publishTime"));
                d.setType(item.optString("type"));
                d.setStyle(item.optString("style"));
                d.setResourceId(item.optString("resourceId"));

                // "ext" is optional; when it is absent the item's ext is never set.
                JSONObject extObj = item.optJSONObject("ext");
                if (extObj != null) {
                    MsgItemData.MsgExt ext = new MsgItemData.MsgExt();
                    ext.bookName = extObj.optString("bookName");
                    ext.bookId = extObj.optString("bookId");
                    JSONArray avatarList = extObj.optJSONArray("avatarList");
                    // avatarList is created only when the key exists, so a missing list stays
                    // unset while an empty JSON array gives an empty list.
                    if (avatarList != null) {
                        ext.avatarList = new ArrayList<>();
                        for (int j = 0; j < avatarList.length(); j++) {
                            // optString turns non-string elements into their text form and gives
                            // "" for null entries.
                            String im = avatarList.optString(j);
                            ext.avatarList.add(im);
                        }
                    }

                    JSONArray picList = extObj.optJSONArray("picList");
                    if (picList != null) {
                        ext.picList = new ArrayList<>();
                        for (int j = 0; j < picList.length(); j++) {
                            JSONObject imUrl = picList.optJSONObject(j);
                            MsgItemData.PicInfo info = new MsgItemData.PicInfo();
                            info.icon = imUrl.optString("icon");
                            info.url = imUrl.optString("url");
                            ext.picList.add(info);
                        }
                    }

                    ext.avatar = extObj.optString("avatar");
                    ext.picUrl = extObj.optString("picUrl");
                    ext.suffix = extObj.optString("suffix");
                    ext.prefix = extObj.optString("prefix");
                    ext.source = extObj.optString("source");
                    ext.nick = extObj.optString("nick");
                    ext.authorName = extObj.optString("authorName");
                    ext.bannerUrl = extObj.optString("bannerUrl");
                    // Missing flags and numbers fall back to false and 0 here.
                    ext.isAuthor = extObj.optBoolean("isAuthor");
                    ext.type = extObj.optString("type");
                    ext.itemId = extObj.optString("itemId");
                    ext.commentType = extObj.optString("commentType");
                    ext.chaptersId = extObj.optInt("chaptersId");
                    ext.sentenceId = extObj.optString("sentenceId");

                    d.setExt(ext);
                }
                dataList.add(d);

            }
            body.setMsgList(dataList);
            // lastId is the cursor that the next fetchMsgList call sends back as its "lastId"
            // parameter.
            body.setLastId(bodyData.optString("lastId"));
            // The total is set to 10, the same page size MsgRepository requests, not a count read
            // from the reply.
            body.setTotalCount(10);
            response.data = body;
        } else {
            response.msg = root.optString("msg");
            //整理异常结果
            throw new JSONCodeException(code, "code:" + code + " msg:" + response.msg);
        }

        return response;
    }

    /**
     * msg is read before the code check, so it is filled in on success too. The exception here
     * carries only the msg, without the "code:" prefix the other parsers add.
     */
    public static MsgResponse<Object> checkResult(String data) throws JSONException, JSONCodeException {
        MsgResponse<Object> response = new MsgResponse<>();
        JSONObject root = new JSONObject(data);
        int code = root.optInt("code", -1);
        response.code = code;
        response.msg = root.optString("msg");
        if (code != 0) {
            throw new JSONCodeException(code, response.msg);
        }
        return response;
    }


}
