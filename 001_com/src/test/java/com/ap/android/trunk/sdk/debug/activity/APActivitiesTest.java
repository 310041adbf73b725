package com.ap.android.trunk.sdk.debug.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.activity.APADViewActivity;
import com.ap.android.trunk.sdk.ad.activity.APDialogActivity;
import com.ap.android.trunk.sdk.ad.activity.APIVideoADActivity;
import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.api.APIBaseAD;
import com.ap.android.trunk.sdk.ad.api.AdListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.NativeAdListener;
import com.ap.android.trunk.sdk.ad.platform.dsp.fit.DspAPNative;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.debug.DebugUtils;
import com.ap.android.trunk.sdk.debug.receiver.DebugReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The AP SDK's six screens open from the intents their own start calls build, with their layouts found by name. */
@RunWith(RobolectricTestRunner.class)
public class APActivitiesTest {

    private Application app;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setApContext(app);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        APCore.getInitSdkState().set(false);
        setApContext(null);
    }

    private static void setApContext(Context context) throws Exception {
        Field f = APCore.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(null, context);
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static <V extends View> V view(Activity a, String name) {
        return a.findViewById(IdentifierGetter.getIDIdentifier(a, name));
    }

    @Test
    public void debugScreensOpenFromTheDebugBroadcastDownToTheAdRun() {
        new DebugReceiver().onReceive(app, new Intent(app.getPackageName(), Uri.parse("debug://open")));
        APCoreDebugActivity core = open(APCoreDebugActivity.class);
        assertEquals(app.getPackageName(), ((TextView) view(core, "ap_sdk_debug_pkgView")).getText().toString());
        GridView grid = view(core, "ap_sdk_debug_moduleGridView");
        int ad = core.modules.indexOf("AD");
        View cell = grid.getAdapter().getView(ad, null, grid);
        assertEquals("AD", ((TextView) cell.findViewById(IdentifierGetter.getIDIdentifier(core,
                "ap_item_appicplay_sdk_debug_moduleNameView"))).getText().toString());

        APCore.getInitSdkState().set(true);
        grid.performItemClick(cell, ad, ad);
        APADDebugActivity debug = open(APADDebugActivity.class);
        // no ad config fetched: only the empty view shows
        assertEquals(View.VISIBLE, view(debug, "ap_noConfigViewID").getVisibility());
        assertEquals(View.GONE, view(debug, "ap_contentLayoutID").getVisibility());

        APADDebugActivity.AdSlot slot = new APADDebugActivity.AdSlot();
        slot.type = "native";
        slot.placementId = "p1";
        APADDebugRunActivity.start(debug, slot);
        APADDebugRunActivity run = open(APADDebugRunActivity.class);
        assertEquals("AD-native-p1", ((TextView) view(run, "ap_titleView")).getText().toString());
    }

    @Test
    public void theDebugReceiverTakesCommandsOnlyFromASenderHoldingDump() {
        DebugUtils.registerCoreDebugReceiver();
        DebugReceiver.lastReceiveTime = 0;
        Intent command = new Intent(app.getPackageName(), Uri.parse("debug://open"));
        app.sendBroadcast(command);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // adb's shell holds DUMP
        shadowOf(app).grantPermissions(Manifest.permission.DUMP);
        app.sendBroadcast(command);
        shadowOf(Looper.getMainLooper()).idle();
        open(APCoreDebugActivity.class);
    }

    @Test
    public void adScreensOpenFromTheirStartCalls() throws Exception {
        final List<String> calls = new ArrayList<>();
        AdListener listener = (AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
                new Class<?>[]{AdListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        APADViewActivity.start(app, "about:blank", "Landing", "slot1", "", listener);
        APADViewActivity landing = open(APADViewActivity.class);
        assertEquals("Landing", ((TextView) view(landing, "ap_ad_webview_titleView")).getText().toString());
        view(landing, "ap_ad_webview_closeBtn").performClick();
        assertTrue(landing.isFinishing());
        assertEquals(List.of("onLandingPresent", "onLandingDismiss"), calls);

        final boolean[] confirmed = {false};
        APDialogActivity.showConfirmDialog("Download?", new APDialogActivity.DialogCallback() {
            @Override
            public void onConfirm() {
                confirmed[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        APDialogActivity dialog = open(APDialogActivity.class);
        assertEquals("Download?", ((TextView) view(dialog, "ap_ad_confirm_dialog_msgView")).getText().toString());
        view(dialog, "ap_ad_confirm_dialog_okBtn").performClick();
        assertTrue(confirmed[0]);
        assertTrue(dialog.isFinishing());

        // a loaded ad: its answer parsed and its video downloaded
        APIAD apiAd = APIAD.create(app,
                "{\"code\":200,\"content\":{\"title\":\"T\",\"video\":{\"url\":\"http://127.0.0.1/v.mp4\"}}}");
        Field videoPath = APIBaseAD.class.getDeclaredField("videoPath");
        videoPath.setAccessible(true);
        File file = new File(app.getFilesDir(), "v.mp4");
        videoPath.set(apiAd, file.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(15000, 0));
        DspAPNative ad = new DspAPNative(APAdType.REWARD_VIDEO, "p1", "p1", "key", null);
        ad.callbackLoadSuccess(apiAd);
        final List<String> events = new ArrayList<>();
        ad.contentHandler = new NativeAdListener() {
            @Override
            public void onSkipped(APNativeBase skipped) {
                events.add("onSkipped");
            }
        };
        APIVideoADActivity.start(app, ad, "slot1", "p1", true, true);
        APIVideoADActivity video = open(APIVideoADActivity.class);
        assertFalse(video.isFinishing());
        View skip = view(video, "ap_api_ad_video_skipBtn");
        assertEquals(View.GONE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, skip.getVisibility());
        // skipping swaps the video for the ad's end screen
        skip.performClick();
        assertEquals(List.of("onSkipped"), events);
        assertNotNull(view(video, "ap_interstitial_closeView"));
    }

    @Test
    public void skipOnAnAdWithoutAListenerOfItsOwnShowsTheEndScreen() throws Exception {
        APIAD apiAd = APIAD.create(app,
                "{\"code\":200,\"content\":{\"title\":\"T\",\"video\":{\"url\":\"http://127.0.0.1/v.mp4\"}}}");
        Field videoPath = APIBaseAD.class.getDeclaredField("videoPath");
        videoPath.setAccessible(true);
        File file = new File(app.getFilesDir(), "v.mp4");
        videoPath.set(apiAd, file.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(15000, 0));
        DspAPNative ad = new DspAPNative(APAdType.REWARD_VIDEO, "p1", "p1", "key", null);
        ad.callbackLoadSuccess(apiAd);
        APIVideoADActivity.start(app, ad, "slot1", "p1", true, true);
        APIVideoADActivity video = open(APIVideoADActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        view(video, "ap_api_ad_video_skipBtn").performClick();
        assertNotNull(view(video, "ap_interstitial_closeView"));
    }
}
