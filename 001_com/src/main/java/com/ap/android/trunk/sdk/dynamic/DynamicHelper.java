/*
 * Starts dynamic module loads through ModuleLoader and caches each loader by module key while it
 * is unfinished, so repeated requests for the same key share one load. doLoad may swap in a config
 * whose version comes from extraModuleKeyVersionMap, which is keyed by resource name and filled
 * from the "dex_version_add" array of the remote app-link config. getInstance builds that map when
 * it creates the singleton and registers a RemoteConfigManager listener that rebuilds it after
 * each successful config fetch. A listener added to each loader drops it from the cache when it
 * succeeds or fails.
 */
package com.ap.android.trunk.sdk.dynamic;

import android.os.Build;
import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.utils.AppLinkConfig;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.config.ModuleConfig;
import com.ap.android.trunk.sdk.core.config.RemoteConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc : 动态模块加载助手
 */

@Keep
public class DynamicHelper {
    private static final String TAG = "Dynamic.Helper";
    /**
     * Static and shared by every load; setupExtraModuleKeyVersionMap adds or overwrites entries
     * but never removes them.
     */
    private static final Map<String,Integer> extraModuleKeyVersionMap = new HashMap<>();
    /**
     * Maps module key to the loader started for it; the loader's completion listener removes the
     * entry.
     */
    private Map<String, ModuleLoader> mCachedModuleLoaders = new HashMap<>();

    @Keep
    public synchronized void doLoad(final ModuleConfig config, final IModuleLoaderListener l) {
        if (config == null) {
            l.onFailure("config is null.");
            return;
        }
        // LOLLIPOP_MR1 is API 22 (Android 5.1), so loading is refused on API 22 and below.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            LogUtils.d(String.format("%s # [%s]",TAG,config.getKey()),"the current running version is less than or equal to 5.1. loading is prohibited");
            l.onFailure("the current running version is less than or equal to 5.1. loading is prohibited");
            return;
        }
        ModuleLoader moduleLoader = mCachedModuleLoaders.get(config.getKey());
        LogUtils.i(String.format("%s # [%s]",TAG,config.getKey()),"cached module loader exists ： " + (moduleLoader != null));
        // A loader that is not yet DONE is joined rather than restarted, and l is told when that
        // load ends; a cached loader already DONE is replaced by a new one.
        if (moduleLoader != null && moduleLoader.state != ModuleState.DONE) {
            moduleLoader.addListener(l);
        } else {
            // Kept in a final holder so the listener below can read whichever config ends up in
            // use; its key equals config's key either way.
            final AtomicReference<ModuleConfig> reference = new AtomicReference<>(config);
            //使用额外配置中的版本号，模块地址以及校验值沿用原配置
            if(config.getResource() != null && extraModuleKeyVersionMap.containsKey(config.getResource())){
                LogUtils.i(String.format("%s # [%s]",TAG,config.getKey()),"found extra module key-version entry for this platform, use it.");
                // Example: config has resource "r" and version 3, and the map holds r to 5. The
                // wrapper then reports version 5, while key, url, md5 and resource still come from
                // config. The version is read from the map on every call, so a later refresh is
                // seen.
                reference.set(new ModuleConfig() {
                    @Override
                    public String getKey() {
                        return config.getKey();
                    }

                    @Override
                    public int getVersion() {
                        Integer versionValueInExtra = extraModuleKeyVersionMap.get(config.getResource());
                        return versionValueInExtra;
                    }

                    @Override
                    public String getUrl() {
                        return config.getUrl();
                    }

                    @Override
                    public String getMd5() {
                        return config.getMd5();
                    }

                    @Override
                    public String getResource() {
                        return config.getResource();
                    }
                });
            }
            moduleLoader = new ModuleLoader(reference.get());
            moduleLoader.addListener(l);
            // Clearing the cache on either outcome makes the next doLoad for this key start a
            // fresh load.
            moduleLoader.addListener(new IModuleLoaderListener() {
                private void removeCachedLoader() {
                    mCachedModuleLoaders.remove(reference.get().getKey());
                }

                @Override
                public void onFailure(String errMsg) {
                    removeCachedLoader();
                }

                @Override
                public void onSuccess() {
                    removeCachedLoader();
                }
            });
            moduleLoader.load();
            mCachedModuleLoaders.put(reference.get().getKey(), moduleLoader);
        }
    }


    //单例
    private static DynamicHelper sInstance;
    /**
     * The first call also fills the extra map from the config already held, so overrides apply
     * before any new fetch; later fetches rebuild it through the listener.
     */
    public static DynamicHelper getInstance() {
        if (sInstance == null) {
            synchronized (DynamicHelper.class) {
                if (sInstance == null) {
                    sInstance = new DynamicHelper();
                    //动态更新extra map
                    RemoteConfigManager csm = RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE);
                    csm.addListener(new RemoteConfigManager.RemoteConfigListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            DynamicHelper.setupExtraModuleKeyVersionMap();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                    //默认从已经存在的config中读取
                    DynamicHelper.setupExtraModuleKeyVersionMap();
                }
            }
        }
        return sInstance;
    }


    private static final void setupExtraModuleKeyVersionMap(){
        try {
            RemoteConfigManager csm = RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE);
            AppLinkConfig configData = csm.getAppLinkConfig();
            JSONObject configJSON = configData.getConfigObject();
            if(configJSON != null){
                // Each element is expected to be an object with "resource" and "version" strings,
                // and elements that are not objects are skipped.
                JSONArray extraJSON = configJSON.optJSONArray("dex_version_add");
                LogUtils.i(TAG,"extra dynamic dex version set: " + extraJSON);
                if(extraJSON != null){
                    for(int i = 0;i < extraJSON.length();i++){
                        JSONObject jo = extraJSON.optJSONObject(i);
                        if(jo != null){
                            String resource = jo.optString("resource");
                            String version = jo.optString("version");
                            try {
                                // A version that is not a decimal integer, such as "1.2", is
                                // logged and skipped, and the remaining entries are still read.
                                extraModuleKeyVersionMap.put(resource,Integer.parseInt(version));
                            }catch (Throwable tt){
                                LogUtils.w(TAG,"add module key-version entry failed",tt);
                            }
                        }
                    }
                }
            }
        }catch (Throwable e){
            LogUtils.w(TAG,"setup module key-version map failed",e);
        }
    }





}
