package cn.jy.ad.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    private AdConfigManager manager;

    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        manager = new AdConfigManager();
        manager.cacheStore = new CacheStore();
    }

    /** The init response as the server sends it: the slot configs under the config field. */
    private void respond(String slots) throws Exception {
        manager.onResponse(200, new JSONObject().put(AdStrings.CONFIG_KEY, slots).toString());
    }

    @Test
    public void fetchedConfigLimitsEachSlotByItsDisplays() throws Exception {
        // s1 allows two displays a day with a 120 s cache. s2 allows one display a minute.
        respond("[{\"slotId\":\"s1\",\"ttlSeconds\":120,\"dailyLimit\":2},{\"slotId\":\"s2\",\"minuteLimit\":1}]");

        assertEquals(120L, manager.cacheTtl);
        assertTrue(manager.isCacheFresh());
        // canServe is true when the slot is blocked. At 0 of 2 displays, s1 is still open.
        assertFalse(manager.canServe("s1"));
        manager.markDisplayed("s1");
        assertFalse(manager.canServe("s1"));
        manager.markDisplayed("s1");
        // The second display reaches the daily limit of 2, so s1 is blocked with reason 2.
        assertTrue(manager.canServe("s1"));
        assertEquals(2, manager.hitReason);

        assertFalse(manager.canServe("s2"));
        manager.markDisplayed("s2");
        // One display reaches s2's minute limit of 1, giving reason 4.
        assertTrue(manager.canServe("s2"));
        assertEquals(4, manager.hitReason);

        assertTrue("a slot missing from the config is limited", manager.canServe("unknown"));
    }

    @Test
    public void requestRateAndCooldownLimitASlot() throws Exception {
        respond("[{\"slotId\":\"r\",\"rateLimit\":2},{\"slotId\":\"c\",\"cooldownSeconds\":30}]");

        // Two requests reach the rate limit of 2. One alone does not block.
        manager.cacheStore.markRequested("r");
        assertFalse(manager.canServe("r"));
        manager.cacheStore.markRequested("r");
        assertTrue(manager.canServe("r"));
        assertEquals(1, manager.hitReason);
        assertEquals("an unset rate window becomes 30 s", 30, ((AdConfig) manager.cacheConfigs.get("r")).rateWindow);

        assertFalse(manager.canServe("c"));
        // Sets the slot's stored time, in seconds, to 10 s ago. Since 10 < 30, the cooldown blocks
        // c with reason 6.
        manager.cacheStore.setLong("api_i_in_lt" + "c", System.currentTimeMillis() / 1000L - 10);
        assertTrue(manager.canServe("c"));
        assertEquals(6, manager.hitReason);
    }

    @Test
    public void configIsCachedAcrossManagers() throws Exception {
        respond("[{\"slotId\":\"s1\",\"ttlSeconds\":60}]");

        // A new manager with a fresh CacheStore still finds s1, so the fetched config outlives the
        // manager.
        AdConfigManager restarted = new AdConfigManager();
        restarted.cacheStore = new CacheStore();
        restarted.initInProgress.set(true);
        restarted.loadCachedConfig(false);
        assertTrue(restarted.cacheConfigs.containsKey("s1"));
    }

    @Test
    public void failedFetchFailsTheWaitingRequests() throws Exception {
        final List<String> answers = new ArrayList<>();
        LoadCallback callback = new LoadCallback() {
            @Override
            public void success() {
                answers.add("success");
            }

            @Override
            public void fail(int code, String message) {
                answers.add("fail " + code);
            }
        };
        // A waiting load is keyed by its callback, so the failed fetch has a request to answer.
        manager.pendingTasks.put(callback, new PendingRequest(manager, "s1", callback));

        // A body that is not JSON counts as a failed fetch, even with status 200.
        manager.onResponse(200, "not json");

        assertEquals(1, answers.size());
        // Each waiting callback is failed once with code -1. The queue and the in-progress flag
        // are then cleared.
        assertEquals("fail -1", answers.get(0));
        assertTrue(manager.pendingTasks.isEmpty());
        assertFalse(manager.initInProgress.get());
    }
}
