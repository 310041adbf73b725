package com.torbedor.iReader.wifi.action;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.wifi.liteserver.ActionResponse;
import com.torbedor.iReader.wifi.liteserver.LiteHttpConnection;

/** One request of the WiFi book transfer server: runs for its URL and answers an ActionResponse. */
public abstract class AbsAction {

    public static final int successCode = 0;
    public static final String successMsg = "success";

    /** Posts to the main thread (broadcasts of received files). */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public abstract ActionResponse execute(String url, LiteHttpConnection socket) throws Exception;
}
