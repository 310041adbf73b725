package com.torbedor.analytics;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The calls the analytics build step puts into listeners and web views. The track* calls mark a
 * click, menu, dialog or page event for the analytics client; the load* calls stand where the
 * code called a web view's load method, and load the page just as that call did.
 */
public class SensorsDataAutoTrackHelper {

    /**
     * Every click kind becomes the same "AppClick" event, and the view, position or item is not
     * passed on.
     */
    private static void trackClick() {
        SensorsDataAPI.sharedInstance().track("AppClick", null);
    }

    public static void trackViewOnClick(View view) {
        if (view != null) {
            trackClick();
        }
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
        trackClick();
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        trackClick();
    }

    public static void trackDialog(DialogInterface dialog, int which) {
        trackClick();
    }

    public static void trackMenuItem(MenuItem item) {
        trackMenuItem(null, item);
    }

    public static void trackMenuItem(Object page, MenuItem item) {
        if (item != null) {
            trackClick();
        }
    }

    public static void trackFragmentResume(Object fragment) {
        SensorsDataAPI.sharedInstance().trackViewScreen(fragment);
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        // Only becoming visible counts as a page view.
        if (isVisibleToUser) {
            SensorsDataAPI.sharedInstance().trackViewScreen(fragment);
        }
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        // Only becoming shown counts as a page view.
        if (!hidden) {
            SensorsDataAPI.sharedInstance().trackViewScreen(fragment);
        }
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState) {
    }

    public static void loadUrl2(View webView, String url) {
        // A real WebView is called directly. Other views go through reflection, so that views with
        // the same load method still load.
        if (webView instanceof WebView) {
            ((WebView) webView).loadUrl(url);
        } else {
            invoke(webView, "loadUrl", new Class<?>[]{String.class}, url);
        }
    }

    public static void loadUrl2(View webView, String url, Map<String, String> headers) {
        if (webView instanceof WebView) {
            ((WebView) webView).loadUrl(url, headers);
        } else {
            // The parameter type must be Map itself; a method declared with a narrower map type is
            // not found.
            invoke(webView, "loadUrl", new Class<?>[]{String.class, Map.class}, url, headers);
        }
    }

    public static void loadData2(View webView, String data, String mimeType, String encoding) {
        if (webView instanceof WebView) {
            ((WebView) webView).loadData(data, mimeType, encoding);
        } else {
            invoke(webView, "loadData", new Class<?>[]{String.class, String.class, String.class},
                    data, mimeType, encoding);
        }
    }

    public static void loadDataWithBaseURL2(View webView, String baseUrl, String data, String mimeType,
                                            String encoding, String historyUrl) {
        if (webView instanceof WebView) {
            ((WebView) webView).loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } else {
            invoke(webView, "loadDataWithBaseURL", new Class<?>[]{String.class, String.class,
                    String.class, String.class, String.class}, baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * For web views that are not android.webkit.WebView but have the same load methods.
     */
    private static void invoke(Object target, String name, Class<?>[] types, Object... args) {
        // A null view loads nothing.
        if (target == null) {
            return;
        }
        try {
            // getMethod finds only public methods, declared or inherited, with exactly these
            // parameter types. If no such method exists or the call throws, the load is skipped
            // without notice.
            Method method = target.getClass().getMethod(name, types);
            method.invoke(target, args);
        } catch (Exception ignored) {
        }
    }
}
