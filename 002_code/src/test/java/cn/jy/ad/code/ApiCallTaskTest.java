package cn.jy.ad.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiCallTaskTest {

    private final List<String> errors = new ArrayList<>();

    private ApiCallTask task() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        return new ApiCallTask(new AdItem("slot", "app", "key", "com.host", 320, 50), new ApiListener() {
            @Override
            public void onSuccess(List<AdItem2> ads) {
            }

            @Override
            public void onError(int code, String message) {
                errors.add(code + " " + message);
            }
        });
    }

    @Test
    public void failedResponsesReachTheListenerOnTheMainThread() {
        ApiCallTask task = task();
        task.onResponse(500, "");
        task.onResponse(200, "<html>");
        assertTrue(errors.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, errors.size());
        assertEquals("500 http error", errors.get(0));
        assertTrue(errors.get(1).startsWith(ApiError.HTTP_JSON_ERROR.code + " "));
    }

    @Test
    public void buildRequestCountsTheRequest() throws Exception {
        ApiRequest request = task().buildRequest();

        assertEquals(2, request.method);
        new JSONObject(request.body);
        AdConfigManager manager = AdSdk.getConfigManager();
        manager.cacheStore.markRequested("slot");
        manager.cacheConfigs = AdConfig.parse("[{\"slotId\":\"slot\",\"rateLimit\":2,\"rateWindow\":60}]");
        assertTrue("buildRequest counted one request", manager.canServe("slot"));
    }

    @Test
    public void adsAreSkippedByTheInstallStateOfTheirApp() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        PackageManagerHolder.packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(PackageManagerHolder.packageManager).installPackage(installed);

        assertTrue(ApiCallTask.shouldSkipByInstallState(ad("com.installed", 1)));
        assertFalse(ApiCallTask.shouldSkipByInstallState(ad("com.installed", 2)));
        assertTrue(ApiCallTask.shouldSkipByInstallState(ad("com.absent", 2)));
        assertFalse(ApiCallTask.shouldSkipByInstallState(ad("com.absent", 1)));
        assertFalse(ApiCallTask.shouldSkipByInstallState(ad("", 1)));
    }

    private static AdItem2 ad(String packageName, int installType) {
        AdItem2 item = AdItem2.parse(new JSONObject());
        item.packageName = packageName;
        item.installType = installType;
        return item;
    }
}
