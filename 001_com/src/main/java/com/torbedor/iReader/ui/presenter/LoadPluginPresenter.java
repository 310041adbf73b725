/*
 * Runs a loading screen that makes sure a plugin is downloaded and installed, then hands off to
 * the page the plugin serves. onActivityCreated reads url, pluginId and pluginVersion from the
 * arguments, registers a receiver for plugin download, install and info broadcasts, and asks
 * PluginUpdater to check for an update. onResume checks again, and onDestroy unregisters the
 * receiver. The receiver ignores other plugins' broadcasts and posts work to the view handler:
 * failures go to handleActionFailure, a download refreshes the shown version, and the first
 * install routes through PageRouter.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.dync.PageRoute;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.plugin.dync.PluginUpdater;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.LoadPluginActivity;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 描述：加载插件协调器
 */
public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment> {

    public static final String KEY_URL = "url";
    public static final String KEY_PLUGIN_ID = "pluginId";
    public static final String KEY_PLUGIN_VERSION = "pluginVersion";
    public static final String KEY_ACTION_SUCCESS = "actionSuccess";
    /**
     * Set from the fragment arguments in onActivityCreated; they stay null or 0 when there are no
     * arguments.
     */
    private String url;
    private String pluginId;
    private double pluginVersion;
    /**
     * 启动插件标记
     */
    private boolean launched;

    public LoadPluginPresenter(LoadPluginFragment mView) {
        super(mView);
    }

    private void handleActionFailure(Intent intent) {
        String action = intent.getAction();
        // "Not found" covers an info broadcast flagged noPlugin, or a failed install.
        boolean isPluginNotFound = ("action_plugin_info".equalsIgnoreCase(action) && intent.getBooleanExtra("noPlugin", false))
                || "action_plugin_install".equalsIgnoreCase(action);
        // With a url, falls back to a web page. A LoadPluginActivity host opens ActivityOnline
        // with the url and finishes with no transition. A fragment host with an http url swaps in
        // a WebFragment with the same arguments. Any other case shows the load error.
        if (isPluginNotFound && !StringUtil.isEmpty(url)) {
            if (mView.getActivity() instanceof LoadPluginActivity) {
                Intent _intent = new Intent(mView.getActivity(), ActivityOnline.class);
                _intent.putExtra(KEY_URL, url);
                mView.startActivity(_intent);
                Util.overridePendingTransition(mView.getActivity(), 0, 0);
                mView.getActivity().finish();
            } else if (mView.getCoverFragmentManager() != null && url.toLowerCase().startsWith("http")) {
                mView.getCoverFragmentManager().replaceFragment(mView, WebFragment.newInstance(mView.getArguments()));
            } else {
                mView.showLoadError(action);
            }
        } else {
            mView.showLoadError(action);
        }
    }

    /**
     * 下载插件
     */
    public void downloadPlugin(String action) {
        // Only info and download actions trigger a new check; any other action is ignored.
        if ("action_plugin_info".equalsIgnoreCase(action) || "action_plugin_download".equalsIgnoreCase(action)) {
            // 检查下载
            PluginUpdater.getInstance().checkUpdate(pluginId, pluginVersion, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action_plugin_download");
        iFilter.addAction("action_plugin_install");
        iFilter.addAction("action_plugin_info");
        // Registered on every creation and unregistered in onDestroy, so broadcasts are only
        // received while this presenter lives.
        ActionManager.registerBroadcastReceiver(actionReceiver, iFilter);
        if (mView.getArguments() != null) {
            url = mView.getArguments().getString(KEY_URL);
            pluginId = mView.getArguments().getString(KEY_PLUGIN_ID);
            pluginVersion = mView.getArguments().getDouble(KEY_PLUGIN_VERSION);
        }
        // An empty plugin id closes the screen, but the method goes on to the update check and
        // version display.
        if (StringUtil.isEmpty(pluginId)) {
            if (mView.getActivity() instanceof LoadPluginActivity) {
                mView.getActivity().finish();
            } else if (mView.getCoverFragmentManager() != null) {
                mView.getCoverFragmentManager().finishFragment(mView);
            }
        }
        // "isload" defaults to true and missing arguments also count as true, so only an explicit
        // false skips this check. onResume checks regardless.
        boolean is = mView.getArguments() == null || mView.getArguments().getBoolean("isload", true);
        if (is) {
            PluginUpdater.getInstance().checkUpdate(pluginId, pluginVersion, false);
        }
        // 显示版本
        mView.showVersion(String.valueOf(PluginUpdater.getInstance().getLocalVersion(pluginId)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(actionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 检查下载
        PluginUpdater.getInstance().checkUpdate(pluginId, pluginVersion, false);
    }

    private ActionObservable.ActionReceiver actionReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts without extras are dropped. The plugin id is compared without case.
            if (intent.getExtras() == null) {
                return;
            }
            String id = intent.getExtras().getString(KEY_PLUGIN_ID);
            if (!id.equalsIgnoreCase(pluginId)) {
                return;
            }
            // Runs the handling on the view's handler rather than in the receiver callback.
            mView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mView == null) {
                        return;
                    }
                    // A missing actionSuccess extra counts as success.
                    if (!intent.getBooleanExtra(KEY_ACTION_SUCCESS, true)) {
                        handleActionFailure(intent);
                    } else if ("action_plugin_download".equalsIgnoreCase(intent.getAction())) {
                        mView.showVersion(String.valueOf(PluginUpdater.getInstance().getLocalVersion(pluginId)));
                    } else if ("action_plugin_install".equalsIgnoreCase(intent.getAction())) {
                        // Once a page has launched, later install broadcasts are ignored.
                        if (launched) {
                            return;
                        }
                        final PageRoute pageRoute = PageRouter.resolvePluginRoute(url, mView.getArguments());
                        if (pageRoute != null && mView != null) {
                            switch (pageRoute.type) {
                                // Route type 1 is an activity. A route back to LoadPluginActivity
                                // returns without launching, which would reopen this loader.
                                // Otherwise it starts the target with no transition and closes
                                // this screen 400 ms later.
                                case 1: {
                                    if (LoadPluginActivity.class == pageRoute.targetClass) {
                                        return;
                                    }
                                    mView.startActivity(pageRoute.createIntent(mView.getActivity()));
                                    mView.getActivity().overridePendingTransition(0, 0);
                                    mView.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mView == null) {
                                                return;
                                            }
                                            if (mView.getActivity() instanceof LoadPluginActivity) {
                                                mView.getActivity().finish();
                                            } else {
                                                mView.finishWithoutAnimation();
                                            }
                                        }
                                    }, 400);
                                    launched = true;
                                }
                                break;
                                // Route type 2 is a fragment that replaces this one and inherits
                                // its request code. A null fragment makes PluginUpdater mark the
                                // plugin as checked. launched is set in both cases.
                                case 2: {
                                    if (LoadPluginFragment.class == pageRoute.targetClass) {
                                        return;
                                    }
                                    BaseFragment fragment = pageRoute.createFragment();
                                    if (fragment != null) {
                                        fragment.setRequestCode(mView.getRequestCode());
                                        mView.getCoverFragmentManager().replaceFragment(mView, fragment);
                                    } else {
                                        PluginUpdater.getInstance().markChecked(pluginId);
                                    }
                                    launched = true;
                                }
                                break;
                                // Other route types leave launched false, so a later install
                                // broadcast can try routing again.
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
        }
    };
}
