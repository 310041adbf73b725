/*
 * Builds requests for a module's message groups and for one page of messages in a group, then
 * parses each reply with MsgParser on completion and forwards the result to the caller's callback.
 * When parsing fails or the server code is non-zero, that exception is forwarded as it is. A
 * transport failure is replaced by a new NetworkErrorException, so callers can tell network errors
 * apart by type, though the original error is not kept. The callback is used without a null check,
 * so callers must pass one.
 */
package com.torbedor.iReader.message.data;

import android.accounts.NetworkErrorException;

import java.util.HashMap;
import java.util.Map;

public class MsgRepository {

    public void fetchGroups(String moduleType, final HttpCallback<MsgResponse<MsgBody>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", moduleType);
        new MessageRequest("/zybk/api/message/groups", params).fetch(new HttpCallback<String>() {

            @Override
            public void onComplete(String result) {
                try {

                    MsgResponse<MsgBody> response = MsgParser.parseGroups(result);
                    callback.onComplete(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(e);
                }
            }

            @Override
            public void onFail(Exception error) {
                // The incoming error is discarded; only the exception type signals a network
                // failure.
                callback.onFail(new NetworkErrorException());
            }
        });
    }

    public void fetchMsgList(String moduleType, String groupType, String lastId, final HttpCallback<MsgResponse<MsgBody>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", moduleType);
        params.put("groupType", groupType);
        // lastId is the paging cursor returned as "lastId" in the previous page's reply.
        params.put("lastId", lastId);
        // Pages are fixed at 10 items.
        params.put("size", "10");

        new MessageRequest("/zybk/api/message/listByGroup", params).fetch(new HttpCallback<String>() {
            @Override
            public void onComplete(String result) {
                try {
                    MsgResponse<MsgBody> response = MsgParser.parseMsgList(result);
                    callback.onComplete(response);
                } catch (Exception e) {
                    callback.onFail(e);
                }
            }

            @Override
            public void onFail(Exception error) {
                callback.onFail(new NetworkErrorException());
            }
        });
    }


}
