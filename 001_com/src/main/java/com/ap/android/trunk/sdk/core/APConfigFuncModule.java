/*
 * Base class for modules that need a hook once remote configuration has been fetched: the
 * constructor registers a listener on the shared RemoteConfigManager that calls
 * stuffAfterConfigFetched on success, then runs stuffInConstructor.
 */
package com.ap.android.trunk.sdk.core;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.core.config.RemoteConfigManager;

@Keep
public abstract class APConfigFuncModule {
    public APConfigFuncModule() {
        // 注册配置拉取监听
        RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE).addListener(new RemoteConfigManager.RemoteConfigListener() {
            @Override
            public void onSuccess() {
                stuffAfterConfigFetched();
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onStart(){

            }
        });

        // Called from the base constructor after the listener is registered, so subclass field
        // initializers have not yet run when it executes.
        stuffInConstructor();
    }

    @Keep
    protected abstract void stuffInConstructor();

    @Keep
    protected abstract void stuffAfterConfigFetched();
}
