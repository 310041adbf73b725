package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterstitialAdViewTest {

    @Test
    public void shakeAdWhoseTemplateCannotBeCreatedDoesNotCrash() throws Exception {
        InterstitialAdView view = new InterstitialAdView(RuntimeEnvironment.getApplication());

        view.setAdInfo(null, BaseAdInfo.fromJson(new JSONObject("{\"shakeNeed\":true}")));
    }
}
