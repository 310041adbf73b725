package com.torbedor.iReader.module.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginUtil;

import java.util.HashMap;

/**
 * Proxy of the ad plugin. While the plugin's module is not loaded, the proxy answers every call
 * itself with "no ad": no view, no strategy, nothing to show, and a reply whose video callback
 * type is "param_video_callback_no_video", so each caller takes its no-ad path.
 */
public class AdProxy extends Proxy {

    public static final String MODULE_ID = PluginUtil.EXP_AD;

    private static final String VIDEO_CALLBACK_TYPE = "video_callback_type";
    /**
     * Callers read this value under VIDEO_CALLBACK_TYPE to take their no-ad path.
     */
    private static final String VIDEO_CALLBACK_NO_VIDEO = "param_video_callback_no_video";

    /**
     * What an ad module offers beyond transact.
     */
    public interface AdModule extends IModule {

        IAdView getAdView(Context context, Handler handler, String position);

        String getAdStrategy(String position);

        String getAdTactic(String position);

        HashMap<String, String> getOperateFloatMapParams();

        void loadAdStrategy(String userName, Callback callback);

        void onEventMsg(int id, String value);
    }

    @Override
    public String getModuleId() {
        return MODULE_ID;
    }

    /**
     * Null both while no module is loaded and when the loaded one is not an AdModule; every method
     * below treats both as no ad.
     */
    private AdModule getAdModule() {
        IModule module = getModule();
        return module instanceof AdModule ? (AdModule) module : null;
    }

    /**
     * The no-ad answer: the command is echoed, no flag is set, and the video callback type says
     * there is no video. The callback gets the same answer.
     */
    @Override
    protected Bundle onNoModule(Bundle bundle, Callback callback) {
        Bundle reply = new Bundle();
        String command = commandOf(bundle);
        // Only a named command is echoed; a null or commandless bundle gets a reply holding just
        // the video callback type.
        if (command != null) {
            reply.putString(TRANSACT_COMMAND, command);
        }
        reply.putString(VIDEO_CALLBACK_TYPE, VIDEO_CALLBACK_NO_VIDEO);
        // The callback is answered at once, on the calling thread.
        if (callback != null) {
            callback.onReply(reply);
        }
        return reply;
    }

    public IAdView getAdView(Context context, Handler handler, String position) {
        AdModule module = getAdModule();
        return module == null ? null : module.getAdView(context, handler, position);
    }

    public IAdView getAdView(Context context, String position) {
        // The module gets a null handler.
        return getAdView(context, null, position);
    }

    public String getAdStrategy(String position) {
        AdModule module = getAdModule();
        String strategy = module == null ? null : module.getAdStrategy(position);
        // Never null: no module, or no strategy for the position, gives an empty string.
        return strategy == null ? "" : strategy;
    }

    public String getAdTactic(String position) {
        AdModule module = getAdModule();
        String tactic = module == null ? null : module.getAdTactic(position);
        return tactic == null ? "" : tactic;
    }

    /**
     * Whether the slot named by the bundle's "position_id" shows an ad; never without the module.
     */
    public boolean isShowAd(Bundle bundle) {
        // Checked first, because the no-module reply has no "param_is_show_ad" and would only read
        // as false.
        if (getAdModule() == null) {
            return false;
        }
        // A copy, so setting the command leaves the caller's bundle as it was; a null bundle
        // becomes an empty request.
        Bundle request = bundle == null ? new Bundle() : new Bundle(bundle);
        request.putString(TRANSACT_COMMAND, "is_show_ad");
        Bundle reply = transact(request, null);
        // A null reply or a missing flag counts as no ad.
        return reply != null && reply.getBoolean("param_is_show_ad", false);
    }

    public HashMap<String, String> getOperateFloatMapParams() {
        AdModule module = getAdModule();
        // Null, not an empty map, without the module; callers must check.
        return module == null ? null : module.getOperateFloatMapParams();
    }

    public void loadAdStrategy(String userName, Callback callback) {
        AdModule module = getAdModule();
        // Without the module the callback is never called.
        if (module != null) {
            module.loadAdStrategy(userName, callback);
        }
    }

    public void onEventMsg(int id, String value) {
        AdModule module = getAdModule();
        if (module != null) {
            module.onEventMsg(id, value);
        }
    }
}
