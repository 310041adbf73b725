/*
 * An Android service that cannot be bound, because onBind returns null. It holds static state
 * shared across the process: an initialization flag, AuthToken values keyed by string, and a lock
 * object.
 */
package com.dorvadex.LangYRead.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import androidx.collection.ArrayMap;

public class AccountService extends Service {

    // app key
    private static final String APP_KEY = "YOUR_APP_KEY";

    // app secrect
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    // 授权范围
    private static final String AUTH_SCOPE = "auth";

    public static boolean sInitialized = false;
    public static ArrayMap<String, AuthToken> sTokens = new ArrayMap<String, AuthToken>();
    public static Object sLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
