package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

import androidx.collection.ArrayMap;

/** The start of a session: a new session id and its start time. */
public class SessionEvent extends EventInfo {

    public SessionEvent() {
        super("sessionInfo", "session_start", sessionData());
    }

    private static Map<String, String> sessionData() {
        Map<String, String> map = new ArrayMap<>();
        map.put("session_id", ClientInfo.generateSessionId(BEvent.getAppContext()));
        map.put("start_ts", String.valueOf(System.currentTimeMillis()));
        return map;
    }
}
