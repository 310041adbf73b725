package com.torbedor.iReader.read.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A withdrawal to the bound WeChat account is sent to the server of the withdraw config. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawCashDialogTest {

    @Test
    public void theBoundNicknameReachesTheServerWhole() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch asked = new CountDownLatch(1);
        String[] query = new String[1];
        server.createContext("/withdraw", ex -> {
            query[0] = ex.getRequestURI().getRawQuery();
            asked.countDown();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            WithdrawInfo info = new WithdrawInfo();
            info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/withdraw?money=1";
            info.bindAccount(WithdrawInfo.TYPE_WECHAT, "wx1", "Tom&Jerry");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new WithdrawCashDialog(activity, info, false, 1).requestWithdraw(1);
            assertTrue("no request", asked.await(20, TimeUnit.SECONDS));
            assertEquals("Tom&Jerry", Uri.parse("http://h/?" + query[0]).getQueryParameter("nick"));
        } finally {
            server.stop(0);
        }
    }
}
