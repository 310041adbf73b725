/*
 * Base class for modules driven by their own part of the remote configuration. If
 * getModuleConfigKey returns a non-empty key, the constructor registers a RemoteConfigManager
 * listener. On success, that listener reads the fetched AppLinkConfig and passes its JSON object
 * to stuffAfterConfigFetched. stuffInConstructor runs in either case, after any registration.
 */
package com.ap.android.trunk.sdk.core;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.utils.AppLinkConfig;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.config.RemoteConfigManager;

import org.json.JSONObject;

public abstract class APFuncModule {
    /**
     * 若模块配置键非空，先注册监听器；然后执行构造体内的代码。
     */
    public  APFuncModule (){
        // getModuleConfigKey is called from the base constructor, so it must not depend on
        // subclass fields, which are not yet initialized; a key that fails CoreUtils.isNotEmpty
        // means the module never receives config.
        if (CoreUtils.isNotEmpty(getModuleConfigKey())) {
            RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE).addListener(new RemoteConfigManager.RemoteConfigListener() {
                @Override
                public void onSuccess() {
                    final AppLinkConfig config = RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE).getAppLinkConfig();
                    // The subclass hook is skipped when either the config or its JSON object fails
                    // CoreUtils.isNotEmpty, so it receives only a present config object.
                    if (CoreUtils.isNotEmpty(config)) {
                        final JSONObject configObject = config.getConfigObject();
                        if (CoreUtils.isNotEmpty(configObject)) {
                            stuffAfterConfigFetched(configObject);
                        }
                    }
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onStart(){

                }
            });
        }

        stuffInConstructor();
    }

    /**
     * 获取模块配置键的抽象函数
     */
    @Keep
    protected abstract String getModuleConfigKey();

    /**
     * 在构造函数内执行的抽象函数
     */
    @Keep
    protected abstract void stuffInConstructor();

    /**
     * 配置拉取后抽象方法
     * @param configObject configObject
     */
    @Keep
    protected abstract void stuffAfterConfigFetched(JSONObject configObject);
}
