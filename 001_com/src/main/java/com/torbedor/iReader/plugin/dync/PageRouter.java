package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.torbedor.app.vod.scene.ui.guanyue.IxdaTraActivity;
import com.torbedor.iReader.ad.video.VideoClickActivity;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.bookshelf.ui.SubscribeMgrFragment;
import com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList;
import com.torbedor.iReader.cloud3.ui.BookNoteListFragment;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.fileDownload.UI.ActivityPluginMain;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.module.ModuleManager;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.AssetPlugin;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.setting.ui.ActivityNotificationSetting;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.reflect.Method;
import java.net.URI;

public final class PageRouter {

    public static final String SKIP_START_ACTIVITY_KEY = "BUNDLE_KEY_SKIP_START_ACTIVITY";

    public static final String NOT_FULLSCREEN_KEY = "BUNDLE_KEY_NOT_FULLSCREEN";

    public static final String NOT_FULLSCREEN_TITLE_KEY = "BUNDLE_KEY_NOT_FULLSCREEN_TITLE";

    private static final String PLUGIN_SCHEME = "plugin";//plugin://bbb or plugin://bbb/aaa
    private static final String PAGE_SCHEME = "page";//page://aaa
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";

    private static ArrayMap<String, String> PAGE_FRAGMENTS = new ArrayMap<String, String>();

    static {
        PAGE_FRAGMENTS.put("bookListFragment", BookListDetailFragment.class.getName());
        PAGE_FRAGMENTS.put("ActivityMyCloudNoteList", ActivityMyCloudNoteList.class.getName());
        PAGE_FRAGMENTS.put("CloudFragment", CloudFragment.class.getName());
        PAGE_FRAGMENTS.put("MessageFragment", MessageFragment.class.getName());
        PAGE_FRAGMENTS.put("MessageListFragment", MessageListFragment.class.getName());
        PAGE_FRAGMENTS.put("ClubPlayerActivity", ClubPlayerActivity.class.getName());
        PAGE_FRAGMENTS.put("SelectionsFragment", SelectionsFragment.class.getName());
        PAGE_FRAGMENTS.put("BookNoteListFragment", BookNoteListFragment.class.getName());
        PAGE_FRAGMENTS.put("ActivityFee", ActivityFee.class.getName());
        PAGE_FRAGMENTS.put("LocalBookFragment", LocalBookFragment.class.getName());
        PAGE_FRAGMENTS.put("WifiSendlistFragment", WifiSendlistFragment.class.getName());
        PAGE_FRAGMENTS.put("PriceRemindFragment", PriceRemindFragment.class.getName());
        PAGE_FRAGMENTS.put("ActivityAbout", ActivityAbout.class.getName());
        PAGE_FRAGMENTS.put("IxdaTraActivity", IxdaTraActivity.class.getName());
        PAGE_FRAGMENTS.put("ActivityPluginMain", ActivityPluginMain.class.getName());
        PAGE_FRAGMENTS.put("ReadHistoryFragment", ReadHistoryFragment.class.getName());
        PAGE_FRAGMENTS.put("TTSPlayerFragment", TTSPlayerFragment.class.getName());
        PAGE_FRAGMENTS.put("VideoClickActivity", VideoClickActivity.class.getName());
        PAGE_FRAGMENTS.put("ActivityNotificationSetting", ActivityNotificationSetting.class.getName());
        PAGE_FRAGMENTS.put("SubscribeMgrFragment", SubscribeMgrFragment.class.getName());
    }

    /**
     * Sets the address under "url" only when the caller has not, so a caller's own "url" survives;
     * returns null when no route matches.
     */
    public static BaseFragment createFragment(String url, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (!bundle.containsKey("url")) {
            bundle.putString("url", url);
        }

        // parseUrlRoute tries plugin resolution before the page table and the web fallback.
        PageRoute route = parseUrlRoute(url, bundle);
        if (route != null) {
            return route.createFragment();
        }
        return null;
    }

    /**
     * Returns null when queryPluginHolder finds no plugin in the address, which lets parseUrlRoute
     * try the other schemes.
     */
    public static PageRoute resolvePluginRoute(String url, Bundle bundle) {

        PluginHolder holder = queryPluginHolder(url, bundle);

        if (holder == null) {
            return null;
        }
        // Plugin id "main" names a page inside the app, so its page name is loaded directly as a
        // class with no install check.
        if ("main".equals(holder.mPluginId)) {
            return createRoute(holder.mPageName, holder.bundle);
        }

        PageRoute route = null;

        // The extra is written into the caller's bundle, while the route built below takes its
        // arguments from holder.bundle.
        if (bundle != null && !TextUtils.isEmpty(holder.mExtra)) {
        	// 保存plugin String to bundle, put key="extra"
            bundle.putString("extra", holder.mExtra);
        }

        // A "plugin_version" given by the caller overrides the version parsed from the address.
        if (bundle != null && bundle.containsKey("plugin_version")) {
            holder.mPluginVersion = bundle.getInt("plugin_version");
        }

        // At MAX_VERSION the check is left to PluginUpdater; otherwise the installed version must
        // reach the required one, e.g. required 3 with 2 installed counts as not installed.
        if (holder.mPluginVersion == PluginUpdater.MAX_VERSION) {
            holder.mIsInstalled = PluginManager.isInstall(holder.mPluginId) && PluginUpdater.getInstance().isVersionAtLeast(holder.mPluginId, holder.mPluginVersion);
        } else {
            holder.mIsInstalled = PluginManager.isInstall(holder.mPluginId) && holder.mPluginVersion <= PluginManager.getPluginVersion(holder.mPluginId);
            if (!holder.mIsInstalled) {
                // 如果未安装尝试释放
                if (PluginManager.getDefaultPlugin().get(holder.mPluginId) != null) {
                    AbsPlugin abs = PluginFactory.createPlugin(holder.mPluginId);
                    holder.mIsInstalled = ((AssetPlugin) abs).installFromAssets();
                }
            }
        }
        if (!holder.mIsInstalled) {
            // A missing plugin routes to the loading fragment with the plugin id and required
            // version; the version is stored as a double under "pluginVersion".
            route = new PageRoute();
            route.targetClass = LoadPluginFragment.class;
            route.type = 2;
            route.args = holder.bundle;
            if (route.args == null) {
                route.args = new Bundle();
            }
            if (!route.args.containsKey("url")) {
            	// 保存下载插件对应的url
                route.args.putString("url", url);
            }
            route.args.putString("pluginId", holder.mPluginId);
            route.args.putDouble("pluginVersion", holder.mPluginVersion);
        } else {
            // Only an AssetPlugin whose diff load succeeds gets a route; any other case leaves
            // route null, so parseUrlRoute goes on to the page table and web checks.
            AbsPlugin plugin = PluginFactory.createPlugin(holder.mPluginId);
            if (plugin instanceof AssetPlugin) {
                boolean loaded = PluginManager.loadDiffPlugin(holder.mPluginId);
                if (loaded) {
                    // A registered module gives the entry class through getEnterName; otherwise,
                    // or when the module is null, the plugin manifest's entry class is used.
                    if(ModuleManager.instance().isModule(holder.mPluginId)){
                	    IModule module = ModuleManager.instance().getModule(holder.mPluginId);
                	    if(module != null){
                		    route = createRoute(module.getEnterName(holder.mPageName), holder.bundle);
                	    } else {
                    		Plug_Manifest meta = ((AssetPlugin) plugin).getPluginMeta();
            				if (meta != null) {
            		    	route = createRoute(meta.getEnterClassName(holder.mPageName), holder.bundle);
            				}
                	    }
                	} else {
                		Plug_Manifest meta = ((AssetPlugin) plugin).getPluginMeta();
                    	if (meta != null) {
                		route = createRoute(meta.getEnterClassName(holder.mPageName), holder.bundle);
                    	}
                	}
                }
            }
        }

        // Tags the route with its plugin id, both for a resolved page and for the loading page.
        if (route != null) {
            route.pluginId = holder.mPluginId;
        }
        return route;
    }

    public static BaseFragment createPluginFragment(String url, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (!bundle.containsKey("url")) {
            bundle.putString("url", url);
        }

        PageRoute route = resolvePluginRoute(url, bundle);
        if (route != null) {
            return route.createFragment();
        }
        return null;
    }

    /**
     * Matches by identity, then by walking the superclass chain, e.g. a subclass of BaseFragment
     * reaches Fragment. Implemented interfaces are not checked, so an interface type matches only
     * itself.
     */
    private static boolean isSubclassOf(final Class base, final Class parent) {
        if (base == parent) {
            return true;
        }
        if (base == Object.class) {
            return !base.isPrimitive();
        }

        if (base.isArray()) {
            return base.isArray() && isSubclassOf(base.getComponentType(), parent.getComponentType());
        }

        if (!base.isInterface()) {
        	// 逐级检查父类是否为parent
            for (Class cl = base.getSuperclass(); cl != null; cl = cl.getSuperclass()) {
                if (cl == parent) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the class through the application class loader. Fragments get type 2 and activities
     * type 1; any other class keeps the type's default. A load failure returns null so callers
     * fall through to later routes.
     */
    private static PageRoute createRoute(final String name, final Bundle bundle) {
        PageRoute route = new PageRoute();
        try {
            route.targetClass = IreaderApplication.getInstance().getClassLoader().loadClass(name);// 加载XXXfragment
            if (isSubclassOf(route.targetClass, Fragment.class)) {// 是Fragment对象
                route.type = 2;
            } else if (isSubclassOf(route.targetClass, Activity.class)) {// 是Actitity对象
                route.type = 1;
            }
            route.args = bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return route;
    }

    public static String buildPageUrl(String path) {
        return PAGE_SCHEME + "://" + "main" + "/" + path;
    }

    public static String buildPluginUrl(String path) {
        return PLUGIN_SCHEME + "://" + path;
    }

    /**
     * Returns false only when parsing or starting throws, e.g. when no app handles the intent;
     * with a null activity nothing starts but true is still returned.
     */
    private static boolean openUrlInBrowser(Activity activity, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (activity != null) activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static PageRoute parseUrlRoute(String url, Bundle bundle) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        PageRoute route = null;
        try {

            // All spaces are removed because URI.create throws on them.
            url = url.replace(" ", "");

            URI uri = URI.create(url);
            String schme = uri.getScheme();
            route = resolvePluginRoute(url, bundle);

            if (route == null && PAGE_SCHEME.equalsIgnoreCase(schme)) {
                String host = uri.getAuthority();
                String path = uri.getPath();//获取path路径
                if (!StringUtil.isEmpty(path)) {
                    // The path keeps its leading slash, so "/CloudFragment" becomes
                    // "CloudFragment" before the lookup.
                    path = path.substring(1, path.length());
                }
                if ("main".equalsIgnoreCase(host)
                        && PAGE_FRAGMENTS.containsKey(path)) {
                    route = createRoute(PAGE_FRAGMENTS.get(path), bundle);
                }
            }

            // Any http or https address no other resolver claimed opens in a WebFragment with the
            // bundle as its arguments.
            if (route == null) {
                if (HTTP_SCHEME.equalsIgnoreCase(schme) || HTTPS_SCHEME.equalsIgnoreCase(schme)) {
                    route = new PageRoute();
                    route.args = bundle;
                    route.type = 2;
                    route.targetClass = WebFragment.class;
                }
            }
        } catch (Exception e) {
            // When the address cannot be parsed, one starting with "http" (which covers "https")
            // still gets a WebFragment route; any other address gives null.
            e.printStackTrace();
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                route = new PageRoute();
                route.args = bundle;
                route.type = 2;
                route.targetClass = WebFragment.class;
            }
        }
        return route;
    }

    /**
     * When the config plugin loads, its static queryPluginFromUrl(String, Bundle) is called by
     * reflection and its result is cast to PluginHolder. A null result is returned as is, and a
     * reflection or cast failure falls back to PluginUriResolver.
     */
    private static PluginHolder queryPluginHolder(String url, Bundle bundle) {
        // When the config plugin does not load, the built-in resolver is used instead.
        PluginHolder holder = null;
        try {
            if (PluginManager.loadDiffPlugin("pluginwebdiff_djconfig")) {
                Class<?> clazz = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.plugin.config.PluginConfig");
                Method method = clazz.getDeclaredMethod("queryPluginFromUrl",
                        new Class[]{String.class, Bundle.class});
                holder = (PluginHolder) method.invoke(null, url, bundle);
            } else {
                holder = PluginUriResolver.resolve(url, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder = PluginUriResolver.resolve(url, bundle);
        }
        return holder;
    }

    /**
     * Request code -1 starts the page without waiting for a result.
     */
    public static boolean startPage(Activity activity, String url, Bundle bundle) {
        return startPageForResult(activity, url, bundle, -1);
    }

	public static boolean startPageWithWeb(Activity activity, String url, Bundle bundle, boolean startWebFg) {
        return startPageWithWebFlag(true, activity, url, bundle, startWebFg);
    }

    /**
     * Always overwrites "startWebFragment"; false makes startPageInternal refuse routes that land
     * on WebFragment.
     */
    public static boolean startPageWithWebFlag(boolean startFlag, Activity activity, String url, Bundle bundle, boolean startWebFragment) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("startWebFragment",startWebFragment);
        return startPageWithRequestCode(startFlag, activity, url, bundle, -1);
    }

    public static boolean startPageForResult(Activity activity, String url, Bundle bundle, int requestCode) {
        return startPageInternal(true, activity, url, bundle, requestCode, false);
    }

    public static boolean startPageForResultWithNew(Activity activity, String url, Bundle bundle, int requestCode, boolean newActivity) {
        return startPageInternal(true, activity, url, bundle, requestCode, newActivity);
    }

    /** Opens the page; requestCode -1 for no result, newActivity for a screen of its own. */
    public static boolean startPage(Activity activity, String url, Bundle bundle, int requestCode, boolean newActivity) {
        return startPageInternal(true, activity, url, bundle, requestCode, newActivity);
    }

    /** Opens the page (same as startPage). */
    public static boolean open(Activity activity, String url, Bundle bundle) {
        return startPage(activity, url, bundle);
    }

    /** Opens the page (same as startPageForResultWithNew); requestCode -1 for no result. */
    public static boolean openPage(Activity activity, String url, Bundle bundle, int requestCode, boolean newActivity) {
        return startPageInternal(true, activity, url, bundle, requestCode, newActivity);
    }

    /** The page address of a fragment of the app (same as buildPageUrl). */
    public static String makePagePath(String path) {
        return buildPageUrl(path);
    }

    /** The address of a plugin or of a page in it, "plugin_id[/Page]" (same as buildPluginUrl). */
    public static String getPluginPath(String path) {
        return buildPluginUrl(path);
    }

    /** The fragment of a page address (same as createFragment). */
    public static BaseFragment newFragment(String url, Bundle bundle) {
        return createFragment(url, bundle);
    }

    public static boolean startPageWithRequestCode(boolean startFlag, Activity activity, String url, Bundle bundle, int requestCode) {
        return startPageInternal(startFlag, activity, url, bundle, requestCode, false);
    }

    /**
     * Returns false for an empty address and true only when a route was found and its start
     * succeeded.
     */
    public static boolean startPageInternal(boolean startFlag, Activity activity, String url, Bundle bundle, int requestCode, boolean newActivity) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // An http or https address containing "launch=outside" (in any case) skips routing and
        // goes to the system's view intent.
        if ((url.startsWith("http://") || url.startsWith("https://")) && url.toLowerCase().contains("launch=outside")) {
            return openUrlInBrowser(activity, url);
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        // app隐私说明文本访问路径
        if (!TextUtils.isEmpty("https://agreement.example/formal/sdk-info.html") && (url.equals(URL.URL_INFO_SDK) || url.equals(URL.URL_INFO_SDK + "?"))) {
            url = "https://agreement.example/formal/sdk-info.html";
        }
        // The stored "url" has its spaces removed to match the address parseUrlRoute receives.
        if (!bundle.containsKey("url")) {
            bundle.putString("url", url.replace(" ", ""));
        }
        if (!bundle.containsKey("newActivity")) {
            bundle.putBoolean("newActivity", newActivity);
        }

        // The welfare prefix is swapped for URL.URL_WELFARE_DEFAULT, keeping the query after it,
        // and "url" is overwritten even if the caller set it.
        if (url.startsWith("https://gold.example/index?")) {
            String replace = "https://gold.example/index?".replace("https://gold.example/index?", URL.URL_WELFARE_DEFAULT);
            url = url.replace("https://gold.example/index?", replace);
            bundle.putString("url", url.replace(" ", ""));
        }

        PageRoute route = parseUrlRoute(url.replace(" ", ""), bundle);
        // "startWebFragment" defaults to true when absent; when false, a WebFragment route returns
        // false without starting anything.
        if (bundle.getBoolean("startWebFragment", true)) {
            return (route != null && route.start(startFlag, activity, requestCode));
        }
        return (route != null && route.targetClass != WebFragment.class && route.start(startFlag, activity, requestCode));
    }
}
