package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlUtilsTest {

    @Test
    public void onlyIntentSchemeUrlsAreIntentUrls() {
        assertFalse(UrlUtils.isIntentUrl("https://example.com/page"));
        assertTrue(UrlUtils.isIntentUrl("intent://example.com/page#Intent;scheme=https;end"));
    }
}
