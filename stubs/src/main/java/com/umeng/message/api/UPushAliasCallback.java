// Stand-in for the Umeng push SDK (the registry has only an older version without these APIs): the result of an alias change.
package com.umeng.message.api;

public interface UPushAliasCallback {
    void onMessage(boolean success, String message);
}
