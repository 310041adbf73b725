package com.torbedor.iReader.Entrance;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A share link's online action opens a page of the app's own servers, and no other. */
@RunWith(RobolectricTestRunner.class)
public class WeixinEntranceHandlerTest {

    private Activity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(screen);
    }

    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    private static Intent onlineLink(String url) {
        String command = "{\"Action\":\"weixin_online\",\"Data\":{\"url\":\"" + url + "\"}}";
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("androiddjireader://" + Base64.encodeToString(command.getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void anOnlineLinkOpensOnlyAPageOfTheAppsOwnServers() {
        WeixinEntranceHandler.handleAndroidIntent(onlineLink("https://www.other-site.org/page"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        WeixinEntranceHandler.handleAndroidIntent(onlineLink(URL.URL_BASE_H5 + "/page"));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertTrue(opened.getStringExtra("url").startsWith(URL.URL_BASE_H5 + "/page"));
    }
}
