package app.privilege;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.callalor.JsBridgeActions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad-free privilege the welfare page grants through the web bridge: kept while it runs, gone once expired. */
@RunWith(RobolectricTestRunner.class)
public class TtsFreeDurationManagerTest {

    /**
     * expireSeconds is in epoch seconds, like now below.
     */
    private static void grantFromPage(long expireSeconds) throws Exception {
        JSONObject info = new JSONObject().put("vipType", PrivilegeConstants.statusValid)
                .put("vipExpire", expireSeconds).put("expireDate", "2099-01-01");
        JsBridgeActions.handleJsAction(null, null, new JSONObject().put("Enable", "FreeAd")
                .put("ext", new JSONObject().put("freeAdInfo", info)));
    }

    @Test
    public void grantedPrivilegeHoldsAcrossARestartUntilItExpires() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // One hour ahead: the grant is valid.
        grantFromPage(now + 3600);
        assertTrue(TtsFreeDurationManager.getInstance().isVipOrPrivileged(false));
        // a fresh manager, as after a restart, reads the stored (encrypted) grant back
        assertTrue(new LocalPrivilegeManager().isPrivileged());

        // A minute in the past: this grant replaces the earlier one, and both checks must turn
        // false.
        grantFromPage(now - 60);
        assertFalse(TtsFreeDurationManager.getInstance().isVipOrPrivileged(false));
        assertFalse(new LocalPrivilegeManager().isPrivileged());
    }
}
