package app.callalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.activity.ActivityAbout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Every pay channel a web page's recharge command can name answers unpaid to the front screen's
 * handler: a failure message, never one of the messages that tell the page the fee passed.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentHandlerTest {

    /** Fee sent (601, 605), Alipay/WeChat/Payeco paid (614, 624, 633), pay SDK opened (609, 616, 617, 626). */
    private static final int[] PASSED = {601, 605, 614, 624, 633, 609, 616, 617, 626};
    /** Fee failed (602), SMS not sent (603), Alipay result (613), pay failed (615), Payeco failed (634). */
    private static final int[] FAILED = {602, 603, 613, 615, 634};

    private Handler handler;

    @Before
    public void openScreen() {
        ActivityBase screen = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // Runs the main-looper tasks left by setup, so that APP records this screen as the current
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        // recharge answers to the front screen's handler. Checking this keeps the messages below
        // on the handler the test watches.
        assertEquals(screen, APP.getCurrActivity());
        handler = screen.getHandler();
    }

    private int answerTo(JSONObject command) {
        // Clears messages left by the previous command, so whatever is queued afterwards belongs
        // to this one.
        handler.removeCallbacksAndMessages(null);
        // The main looper is not idled here, so the answer stays queued where hasMessages can see
        // it.
        new OrderPaymentHandler().recharge(command);
        for (int what : PASSED) {
            assertFalse(command + " passed with " + what, handler.hasMessages(what));
        }
        // Alipay hands its charging data to the Alipay service (611), which answers unpaid (615)
        if (handler.hasMessages(611)) {
            return 611;
        }
        // 0 means no failure message was queued. When several are queued, the last in FAILED order
        // is returned, because callers only need a nonzero value.
        int failed = 0;
        for (int what : FAILED) {
            if (handler.hasMessages(what)) failed = what;
        }
        return failed;
    }

    @Test
    public void everyChannelAnswersUnpaid() throws Exception {
        String[] channels = {"sms2", "sms3", "sms4", "sms5", "alipay", "mm", "unicom_wo", "weixin", "payeco", "qqwallet"};
        for (String channel : channels) {
            JSONObject command = new JSONObject().put("ChargingType", channel)
                    .put("Charging", new JSONObject().put("FeeType", "1").put("Price", "600"));
            assertTrue(channel + " gave no failure", answerTo(command) != 0);
        }
        JSONObject unionPay = new JSONObject().put("ChargingType", "UnionPay").put("ChargingChannel",
                new JSONObject().put("Channel", "upmp").put("ChannelData", new JSONObject().put("tn", "1")));
        // UnionPay with channel "upmp" must fail with exactly 602.
        assertEquals(602, answerTo(unionPay));
    }

    @Test
    public void onlineOrderQrPayAnswersUnpaid() {
        handler.removeCallbacksAndMessages(null);
        handler.sendMessage(handler.obtainMessage(617, "{\"order\":\"1\"}"));
        // runOneTask handles only the 617 message, so the answer it queues is still pending and
        // can be checked.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(handler.hasMessages(615));
        assertFalse(handler.hasMessages(614));
    }

    @Test
    public void alipayServiceAnswersUnpaid() {
        handler.removeCallbacksAndMessages(null);
        // a page's Alipay order: no Alipay service to bind here, so the pay fails and the user is told
        handler.sendMessage(handler.obtainMessage(611, "order"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(handler.hasMessages(615));
        assertFalse(handler.hasMessages(614));
        // Idling now handles the queued 615, which shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
    }
}
