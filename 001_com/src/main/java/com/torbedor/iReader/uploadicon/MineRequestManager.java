package com.torbedor.iReader.uploadicon;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Fetches the user's avatar frame for the "mine" page: the web page hands over the address to ask,
 * the answer ({"code":0,"body":{"frameUrl":...,"expireTime":...}}) is kept per user, and the one
 * listener (the mine page) hears when it is in.
 */
public final class MineRequestManager {

    private static final String SP_KEY_PREFIX = "mine_avatar_frame_";

    private static volatile MineRequestManager sInstance;

    private MineRely.IRequestListener mListener;
    private AvatarInfo mAvatarInfo;
    private String mAvatarUser;

    private MineRequestManager() {
    }

    public static MineRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (MineRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new MineRequestManager();
                }
            }
        }
        return sInstance;
    }

    /** The one listener told when an answer is in; null removes it. */
    public void setRequestListener(MineRely.IRequestListener listener) {
        mListener = listener;
    }

    /** The frame of the signed-in user as last fetched (or kept), or null. */
    public synchronized AvatarInfo getAvatarInfo() {
        String user = Account.getInstance().getUserName();
        if (mAvatarInfo == null || !TextUtils.equals(user, mAvatarUser)) {
            mAvatarUser = user;
            mAvatarInfo = readCache(user);
        }
        return mAvatarInfo;
    }

    /** The kept frame of the signed-in user, or null. */
    public AvatarInfo getCacheHolder() {
        return getAvatarInfo();
    }

    /** Asks the address for the user's frame. */
    public void startRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String user = Account.getInstance().getUserName();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object attach) {
                if (event == 5 && attach != null) {
                    onAnswer(user, attach.toString());
                } else if (event == 0) {
                    LOG.E("MineRequestManager", "avatar frame request failed");
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
    }

    private void onAnswer(String user, String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("code", -1) != 0) {
                return;
            }
            AvatarInfo info = AvatarInfo.fromJson(json.optJSONObject("body"));
            if (info == null) {
                return;
            }
            synchronized (this) {
                mAvatarUser = user;
                mAvatarInfo = info;
            }
            SPHelper.getInstance().setString(SP_KEY_PREFIX + user, info.toJson().toString());
        } catch (Exception e) {
            LOG.E("MineRequestManager", "avatar frame answer unreadable");
            return;
        }
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                MineRely.IRequestListener listener = mListener;
                if (listener != null) {
                    listener.onLoadComplete();
                }
            }
        });
    }

    private static AvatarInfo readCache(String user) {
        String text = SPHelper.getInstance().getString(SP_KEY_PREFIX + user, "");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return AvatarInfo.fromJson(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }
}
