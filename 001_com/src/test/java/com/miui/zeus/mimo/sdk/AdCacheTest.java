package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdCacheTest {

    @Test
    public void secondCallerOfTheSameAdGetsItsCallbacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://example.com/cached.apk";
        new File(DirectoryUtils.getExternalDirectory(app) + DigestUtils.stringDigestHex(url)).createNewFile();
        BaseAdInfo ad = BaseAdInfo.fromJson(new JSONObject().put("actionUrl", url).put("packageName", "app"));
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();

        AdCache.getInstance().getOrCreateAd(app, ad, listener(first));
        AdCache.getInstance().getOrCreateAd(app, ad, listener(second));

        assertEquals("[onReady]", first.toString());
        assertEquals("[onReady]", second.toString());
    }

    private static DownloadListener listener(final List<String> calls) {
        return (DownloadListener) Proxy.newProxyInstance(DownloadListener.class.getClassLoader(),
                new Class[]{DownloadListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
    }
}
