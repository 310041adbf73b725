/*
 * Sends welfare-ad requests to an AdProxy obtained from ProxyFactory. Each method builds a Bundle
 * holding a "transact_command" string, the welfare hash and any extra parameters, then hands it to
 * AdProxy.transact. Only registerCallback passes a callback; the other calls pass null and return
 * nothing. If the factory yields no proxy, the request is silently dropped.
 */
package ad.welfare;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class WelfareAdBridge {
    /**
     * The count goes under its own int key beside the hash; with a null callback, nothing reaches
     * the caller from this call.
     */
    public static void getAppList(String welfareHash, int count){
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        // A null proxy means the call does nothing, with no error or log.
        if(adProxy != null){
            Bundle params = new Bundle();
            params.putString("transact_command", "command_welfare_get_app_list");
            params.putString("param_welfare_hash", welfareHash);
            params.putInt("param_welfare_get_app_count",count);
            adProxy.transact(params,null);
        }
    }

    /**
     * This is the only request that passes a Callback, so it is the one route for replies to reach
     * the caller.
     */
    public static void registerCallback(String welfareHash, Callback callback){
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);

        if(adProxy != null){
            Bundle params = new Bundle();
            params.putString("transact_command", "command_welfare_register_callback");
            params.putString("param_welfare_hash", welfareHash);
            adProxy.transact(params,callback);
        }
    }

    /**
     * The app id and status strings are put into the Bundle as given, with no checks on them.
     */
    public static void updateStatus(String welfareHash, String appId, String status){
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if(adProxy != null){
            Bundle params = new Bundle();
            params.putString("transact_command", "command_welfare_update_status");
            params.putString("param_welfare_hash", welfareHash);
            params.putString("param_welfare_app_id", appId);
            params.putString("param_welfare_app_status",status);
            adProxy.transact(params,null);
        }
    }
    /**
     * Sends only the command and hash, so every entry under that hash is addressed at once.
     */
    public static void destroy(String welfareHash){

        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if(adProxy != null){
            Bundle params = new Bundle();
            params.putString("transact_command", "command_welfare_destroy");
            params.putString("param_welfare_hash", welfareHash);
            adProxy.transact(params,null);
        }

    }

    /**
     * Names a single app by id under the given hash.
     */
    public static void bindClickView(String welfareHash, String appId){
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if(adProxy != null){
            Bundle params = new Bundle();
            params.putString("transact_command", "command_welfare_bind_click_view");
            params.putString("param_welfare_hash", welfareHash);
            params.putString("param_welfare_app_id",appId);
            adProxy.transact(params,null);
        }
    }
    /**
     * Sends only the command and hash, with no app id.
     */
    public static void bindRegisterView(String welfareHash){
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if(adProxy != null){
            Bundle params = new Bundle();
            params.putString("transact_command", "command_welfare_bind_register_view");
            params.putString("param_welfare_hash", welfareHash);
            adProxy.transact(params,null);
        }
    }
}
