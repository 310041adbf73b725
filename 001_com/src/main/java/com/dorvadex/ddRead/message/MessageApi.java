/*
 * Fetches message groups and per-group message pages from the server and hands parsed
 * MessageResult objects to a caller-supplied callback. Each method builds a string-valued
 * parameter map, sends it through a MessageRequest to a fixed path, and handles the raw string
 * response in an inner callback. A transport failure is always reported as a new
 * NetworkErrorException. A response that MessageParser cannot parse is passed to onError with the
 * parser's own exception. Results reach the caller only through the callback, never as a return
 * value.
 */
package com.dorvadex.ddRead.message;

import android.accounts.NetworkErrorException;

import java.util.HashMap;
import java.util.Map;

public class MessageApi {

    public void loadGroups(String moduleType, final RequestCallback<MessageResult<MessageEntity>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", moduleType);
        MessageRequest request = new MessageRequest("/zybk/api/message/groups", params);
        request.send(new RequestCallback<String>() {
            @Override
            public void onError(Exception e) {
                // The original transport exception is dropped, so callers cannot tell one network
                // failure from another.
                callback.onError(new NetworkErrorException());
            }

            @Override
            public void onComplete(String result) {
                try {
                    MessageResult<MessageEntity> data = MessageParser.parseGroups(result);
                    callback.onComplete(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }


    public void loadListByGroup(String moduleType, String groupType, String lastId, final RequestCallback<MessageResult<MessageEntity>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", moduleType);
        params.put("groupType", groupType);
        // lastId is the paging cursor: the server is asked for the messages that follow this id.
        params.put("lastId", lastId);
        // The page size is fixed at 10 and passed as a string because every parameter value in the
        // map is a String.
        params.put("size", "10");
        MessageRequest request = new MessageRequest("/zybk/api/message/listByGroup", params);
        request.send(new RequestCallback<String>() {
            @Override
            public void onError(Exception e) {
                callback.onError(new NetworkErrorException());
            }

            @Override
            public void onComplete(String result) {
                try {
                    MessageResult<MessageEntity> data = MessageParser.parseMessages(result);
                    callback.onComplete(data);
                } catch (Exception e) {
                    // Unlike loadGroups, the parse failure is not printed before it is forwarded.
                    callback.onError(e);
                }
            }
        });
    }
}
