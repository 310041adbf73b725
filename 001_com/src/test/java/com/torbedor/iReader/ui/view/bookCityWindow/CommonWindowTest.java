package com.torbedor.iReader.ui.view.bookCityWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.URL;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A window closed with its animation tells its listener once the animation is over; a link in its page
 * to another site opens in the browser, not in the window that holds the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWindowTest {

    @Test
    public void anAnimatedDismissReachesTheDismissListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWindow window = new CommonWindow(activity);
        activity.setContentView(window);
        final int[] dismissed = {0};
        window.setShowDismissListener(new ShowDismissListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                dismissed[0]++;
            }
        });

        window.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, dismissed[0]);
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowWebView web = new CommonWindow(activity).getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        String link = "https://www.other-site.org/page";
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertNull(shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());

        String own = URL.URL_BASE_H5 + "/page";
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
    }
}
