package com.torbedor.iReader.plugin.dync;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

import plugin.route.Bookstore2Route;
import plugin.route.BookDetailRoute;
import plugin.route.BookshelfCardRoute;
import plugin.route.BookstoreRoute;
import plugin.route.ConfigRoute;
import plugin.route.DjGroupRoute;
import plugin.route.MainRoute;
import plugin.route.PluginRoute;
import plugin.route.SearchRoute;

/**
 * 插件URI解析
 */
public final class PluginUriResolver
{
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_PLUGIN = "plugin";
    private static final String SCHEME_PAGE = "page";

    public static final String KEY_PLUGIN_VERSION = "plugin_version";

    @Deprecated
    public static final int DEFAULT_PORT = 0;
    public static final int MAX_PORT = Integer.MAX_VALUE;

    // 插件解析规则
    private static final ArrayList<PluginRoute> RESOLVERS = new ArrayList<PluginRoute>();
    /**
     * Registration order is matching priority: resolveHolder and resolveNetParts return at the
     * first route whose getMatchLevel is positive, so moving a route earlier lets it claim URIs a
     * later route would also accept.
     */
    static
    {
        RESOLVERS.add(new BookshelfCardRoute());
        RESOLVERS.add(new BookDetailRoute());
        RESOLVERS.add(new DjGroupRoute());
        RESOLVERS.add(new BookstoreRoute());
        RESOLVERS.add(new Bookstore2Route());
        RESOLVERS.add(new SearchRoute());
        RESOLVERS.add(new ConfigRoute());
        RESOLVERS.add(new MainRoute());
    }

    // 获取启用插件Id
    public static ArrayList<String> getEnabledPluginIds()
    {
        // Routes are visited in RESOLVERS order; an empty list, never null, comes back when none
        // is enabled.
        ArrayList<String> enabled = new ArrayList<String>();
        for (PluginRoute resolver : RESOLVERS)
        {
            if (resolver.isEnabled())
            {
                enabled.add(resolver.getPluginId());
            }
        }
        return enabled;
    }

    // 获取app versionCode
    public static int getAppVersionCode()
    {
        // -1 is returned when there is no app context or the package lookup throws, so a check
        // such as the >= 660 one below treats that case as not meeting the threshold.
        int versionCode = -1;
        Context context = PluginRely.getAppContext();
        if (context != null)
        {
            try
            {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            catch (Exception e)
            {
                Log.e("iReader_log", "Could not get versionCode:" + e);
            }
        }
        return versionCode;
    }

    // 策略模式：遍历解析
    private static PluginHolder resolveHolder(String uriString, Uri uri, Bundle args)
    {
        // A null return from here tells resolve that no route accepted the URI.
        if (!TextUtils.isEmpty(uriString) && uri != null)
        {
            // 迭代RESOLVERS
            for (PluginRoute resolver : RESOLVERS)
            {
                // The level is passed on so the route can build its holder according to how it
                // matched.
                int level = resolver.getMatchLevel(uriString, uri);
                if (level > 0)
                    return resolver.createHolder(uriString, uri, args, level);
            }
        }
        return null;
    }

    private static String[] resolveNetParts(String uriString, Uri uri)
    {
        for (PluginRoute resolver : RESOLVERS)
        {
            // There is no empty or null guard here; resolveParts only calls this after rejecting
            // an empty string and parsing it successfully.
            int level = resolver.getMatchLevel(uriString, uri);
            if (level > 0)
            {
                return resolver.getPluginInfo(uriString, uri, level);
            }
        }
        return null;
    }

    // page协议暂不解析，始终返回null
    private static String[] resolvePageParts(String uriString, Uri uri)
    {
        String pageName = uri.getPath();
        if (pageName.length() > 0)
        {
            pageName = pageName.substring(1, pageName.length());
        }

        return null;
    }

    /**
     * Returns null for an empty string, for a URI that no route accepts and whose scheme is not
     * plugin, and whenever any step throws; exceptions are printed, not rethrown.
     */
    public static PluginHolder resolve(String uriString, Bundle args)
    {
        if (TextUtils.isEmpty(uriString))
        {
            return null;
        }

        try
        {
            // 解析uriString
            Uri uri = Uri.parse(uriString);
            String scheme = uri.getScheme();

            // 策略模式：多协议解析协议处理Handler
            PluginHolder holder = resolveHolder(uriString, uri, args);
            if (holder != null)
            {
                return holder;
            }
            if (SCHEME_PLUGIN.equalsIgnoreCase(scheme))
            {
                return resolvePluginHolder(uriString, uri, args);
            }
            return holder;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Unlike resolve, the scheme picks the path before any route is tried; other schemes, and a
     * URI without a scheme, give null.
     */
    public static String[] resolveParts(String uriString)
    {
        if (TextUtils.isEmpty(uriString))
        {
            return null;
        }

        Uri uri;
        String scheme;
        try
        {
            uri = Uri.parse(uriString);
            scheme = uri.getScheme();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        if (SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme))
        {
            return resolveNetParts(uriString, uri);
        }
        else if (SCHEME_PLUGIN.equalsIgnoreCase(scheme))
        {
            return resolvePluginParts(uriString, uri);
        }
        else if (SCHEME_PAGE.equalsIgnoreCase(scheme))
        {
            return resolvePageParts(uriString, uri);
        }
        return null;
    }


    private static PluginHolder resolvePluginHolder(String uriString, Uri uri, Bundle args)
    {
        try
        {
            // eg：plugin://pluginwebdiff_bookshelf:80/我的书架
            String pluginId = uri.getHost();
            int port = uri.getPort();
            String pageName = uri.getPath();

            String pram_key = uri.getQueryParameter("key");

            // uri路径，substring(1)去掉"/"
            if (pageName.length() > 0)
            {
                pageName = pageName.substring(1, pageName.length());
            }

            // 1. 根据plugin id查找对应的解析规则
            PluginRoute pluginRoute = null;
            // The id match is exact and case-sensitive; pluginRoute stays null when no route has
            // this id.
            for (PluginRoute resolver : RESOLVERS)
            {
                if (resolver.getPluginId().equals(pluginId))
                {
                    pluginRoute = resolver;
                    break;
                }
            }
            // 2. uri插件版本号
            String pluginVersion = port > 0 ? (String.valueOf(port)) : ((pluginRoute != null) ? pluginRoute.getVersion() : String.valueOf(DEFAULT_PORT));
            Double version = Double.parseDouble(pluginVersion);

            // Only when the app versionCode is at least 660 and key equals ch_readClub_detail is
            // the path's page replaced by ClubDetailFragment.
            if (getAppVersionCode() >= 660)
            {
                if ("ch_readClub_detail".equals(pram_key))
                {
                    //版本号>=660的读友圈原生详情页，自定义url
                    PluginHolder holder = new PluginHolder();
                    holder.mPluginId = pluginId;
                    holder.mPluginVersion = version;
                    holder.mPageName = "ClubDetailFragment";
                    holder.bundle = args;
                    return holder;
                }
            }

            // Only the bookstore plugin's BookStoreFragment page is handed back to its route,
            // together with that route's own match level for this URI, which may be zero or less
            // here.
            if (pluginRoute != null && pluginRoute.getPluginId().equals("pluginwebdiff_bookstore") && "BookStoreFragment".equals(pageName))
            {
                //书城页面交由对应的解析规则处理
                return pluginRoute.createHolder(uriString, uri, args, pluginRoute.getMatchLevel(uriString, uri));
            }

            // By default the holder comes straight from the URI parts, with args passed through
            // unchanged.
            PluginHolder holder = new PluginHolder();
            holder.mPluginId = pluginId;
            holder.mPluginVersion = version;
            holder.mPageName = pageName;
            holder.bundle = args;
            return holder;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Mirrors resolvePluginHolder but returns strings: id, version, page name and a fourth
     * element. The version is never parsed here, so a non-numeric version does not fail.
     */
    private static String[] resolvePluginParts(String uriString, Uri uri)
    {
        try
        {
            // eg：plugin://pluginwebdiff_bookshelf:80/我的书架
            String pluginId = uri.getHost();
            int port = uri.getPort();
            String pageName = uri.getPath();

            String pram_key = uri.getQueryParameter("key");

            // uri路径，substring(1)去掉"/"
            if (pageName.length() > 0)
            {
                pageName = pageName.substring(1, pageName.length());
            }

            // 1. 根据plugin id查找对应的解析规则
            PluginRoute pluginRoute = null;
            for (PluginRoute resolver : RESOLVERS)
            {
                if (resolver.getPluginId().equals(pluginId))
                {
                    pluginRoute = resolver;
                    break;
                }
            }
            // 2. uri插件版本号
            String pluginVersion = port > 0 ? (String.valueOf(port)) : ((pluginRoute != null) ? pluginRoute.getVersion() : String.valueOf(DEFAULT_PORT));

            if (getAppVersionCode() >= 660)
            {
                if ("ch_readClub_detail".equals(pram_key))
                {
                    //版本号>=660的读友圈原生详情页，自定义url
                    return new String[]{pluginId, pluginVersion, "ClubDetailFragment", ""};
                }
            }

            if (pluginRoute != null && pluginRoute.getPluginId().equals("pluginwebdiff_bookstore") && "BookStoreFragment".equals(pageName))
            {
                //书城页面交由对应的解析规则处理
                return pluginRoute.getPluginInfo(uriString, uri, pluginRoute.getMatchLevel(uriString, uri));
            }

            // In the example above, this yields {pluginwebdiff_bookshelf, "80", 我的书架, null}.
            return new String[]{pluginId, pluginVersion, pageName, null};

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }



}
