/*
 * Maps plugin names to plugin instances and opens the search plugin page through PageRouter. Each
 * instance is built at most once and kept in a process-wide cache. createPlugin picks a concrete
 * plugin class by comparing the name against PluginUtil constants, and uses AssetPlugin for any
 * name not listed. Every launchSearchPlugin overload ends the same way: it resolves an Activity,
 * fills a Bundle with the jump source and optional search keys, and starts the page whose URL is
 * built from PluginUtil.EXP_SEARCH; if no Activity can be found, nothing is opened.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

public class PluginFactory {
    /**
     * One instance per plugin name for the life of the process; read and written only while
     * holding this map's monitor.
     */
    private static final HashMap<String, AbsPlugin> pluginCache = new HashMap();

    /**
     * Writes jumpSource into the caller's own Bundle, so a bundle passed in comes back carrying
     * that key. A null bundle is replaced by a fresh one.
     */
    private static void launchSearchPluginWithBundle(final Context context, final Bundle data, final int jumpSource) {
        Bundle bundle;
        if (data == null) {
            bundle = new Bundle();
        } else {
            bundle = data;
        }
        bundle.putInt("jumpSource", jumpSource);
        // Uses the given context when it is an ActivityBase, otherwise whatever APP reports as the
        // current Activity. With neither available, the page is skipped without any error.
        final Activity currActivity = context instanceof ActivityBase ? (ActivityBase) context : APP.getCurrActivity();
        if (currActivity != null) {
            PageRouter.startPage(currActivity, PageRouter.buildPluginUrl(PluginUtil.EXP_SEARCH), bundle);
        }
    }

    public static AbsPlugin createPlugin(String pluginName) {
        AbsPlugin absPlugin = null;
        AbsPlugin absPlugin2;
        try {
            // Double-checked lookup: the first locked get avoids building anything when the plugin
            // already exists. The second get, inside the locked block, stops two threads that both
            // saw null from creating two instances for one name.
            synchronized (pluginCache) {
                absPlugin2 = pluginCache.get(pluginName);
            }
            if (absPlugin2 == null) {
                synchronized (pluginCache) {
                    AbsPlugin absPlugin3 = pluginCache.get(pluginName);
                    if (absPlugin3 != null) {
                        absPlugin2 = absPlugin3;
                    } else {
                        if (PluginUtil.EXP_PDF.equals(pluginName)) {
                            absPlugin = new PdfPlugin(pluginName);
                        } else if (PluginUtil.EXP_TTS.equals(pluginName)) {
                            absPlugin = new ZipPlugin(pluginName);
                        } else if (PluginUtil.EXP_DICT.equals(pluginName)) {
                            absPlugin = new Dict2Plugin(pluginName);
                        } else if ("plugin_office".equals(pluginName)) {
                            absPlugin = new ApkPlugin(pluginName);
                        } else if (PluginUtil.EXP_DICT_OLD.equals(pluginName)) {
                            absPlugin = new DictPlugin(pluginName);
                        } else if (PluginUtil.EXP_COMMON.equals(pluginName)) {
                            absPlugin = new CommonDiffPlugin(pluginName);
                        } else {
                            // Any name not matched above, such as a pluginweb or hotfix id, gets
                            // an AssetPlugin.
                            absPlugin = new AssetPlugin(pluginName);
                        }
                        pluginCache.put(pluginName, absPlugin);
                        absPlugin2 = absPlugin;
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged and the method returns the plugin built so far, which is null
            // unless its construction finished before the exception.
            LOG.e(e);
            absPlugin2 = absPlugin;
        }
        return absPlugin2;
    }

    public static void launchSearchPlugin(Context context, int jumpSource) {
        // Passes an empty search key, so the search page opens with no preset query.
        launchSearchPlugin(context, "", jumpSource);
    }

    public static void launchSearchPlugin(Context context, int jumpSource, String defaultShowKey) {
        launchSearchPlugin(context, "", jumpSource, defaultShowKey);
    }

    public static void launchSearchPlugin(Context context, String searchKey, int jumpSource) {
        Activity currActivity = context instanceof ActivityBase ? (ActivityBase) context : APP.getCurrActivity();
        // When the current screen is the WelcomeActivity and the bookshelf is not alive, search is
        // handed to WelcomeActivity.launchSearch instead of PageRouter. A null activity fails the
        // instanceof test and enters this branch, which then returns without opening anything.
        if (!(currActivity instanceof WelcomeActivity) || ActivityBookShelf.isBookShelfAlive) {
            if (currActivity != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("jumpSource", jumpSource);
                bundle.putString("search_key", searchKey);
                PageRouter.startPage(currActivity, PageRouter.buildPluginUrl(PluginUtil.EXP_SEARCH), bundle);
                return;
            }
            return;
        }
        ((WelcomeActivity) currActivity).launchSearch(searchKey, jumpSource);
    }

    /**
     * Like the three-argument form, but also stores defaultShowKey under def_show_key. It skips
     * the WelcomeActivity case entirely and always routes through PageRouter when an activity is
     * found.
     */
    public static void launchSearchPlugin(Context context, String searchKey, int jumpSource, String defaultShowKey) {
        Bundle bundle = new Bundle();
        bundle.putInt("jumpSource", jumpSource);
        bundle.putString("search_key", searchKey);
        bundle.putString("def_show_key", defaultShowKey);
        Activity currActivity = context instanceof ActivityBase ? (ActivityBase) context : APP.getCurrActivity();
        if (currActivity != null) {
            PageRouter.startPage(currActivity, PageRouter.buildPluginUrl(PluginUtil.EXP_SEARCH), bundle);
        }
    }

    public static void launchSearchPlugin(Context context, Bundle bundle, int jumpSource) {
        launchSearchPluginWithBundle(context, bundle, jumpSource);
    }
}
