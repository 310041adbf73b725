package com.torbedor.iReader.module.idriver.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReader.ui.activity.WelcomeAdEmpty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad bridge without an ad module: every slot answers "no ad" and the callers go on without one. */
@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

    @Test
    public void returningUserGetsTheEmptySplashAndReachesTheShelfWithoutAnAd() throws Exception {
        // Storing the current version and the privacy consent makes the welcome screen treat this
        // as a returning user, so no update or privacy dialog stands in front of the splash.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ViewGroup content = welcome.findViewById(android.R.id.content);
        assertTrue(String.valueOf(content.getChildAt(0)), content.getChildAt(0) instanceof WelcomeAdEmpty);
        assertFalse(AdUtil.isShowAd(ProxyFactory.createProxy(AdProxy.class), "SCREEN"));

        Intent next = null;
        // The shelf may be started after work that is off the main looper. This polls up to 100
        // rounds with 50 ms sleeps, about 5 s, before giving up.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(welcome).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        // Reaching the loop's end with no started activity means the welcome screen never moved
        // on.
        assertNotNull("the welcome screen waited for a splash ad", next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rewardVideoWallAnswersNotShownWithoutAnAdModule() {
        List<Bundle> replies = new ArrayList<>();
        // Replies are collected rather than checked inside the callback, so the test also proves
        // the callback ran exactly once.
        AdUtil.judgeShowAdWall("VIDEOGIFTBAG_GGQ", (reply, objs) -> replies.add(reply));
        assertEquals(1, replies.size());
        // The default is true, so a reply missing the key fails the check instead of passing.
        assertFalse(replies.get(0).getBoolean("COMMAND_AD_WALL_IS_SHOW", true));
    }
}
