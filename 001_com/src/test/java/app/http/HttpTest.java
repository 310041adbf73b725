package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpTest {

    /** GET parameters whose values hold spaces, & or = or non-ASCII text reach the server as given. */
    @Test
    public void getParamsReachTheServerAsGiven() throws Exception {
        final Map<String, String> received = new LinkedHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : null);
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        final CountDownLatch done = new CountDownLatch(1);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c=d");
        params.put("name", "书名");
        try {
            Http.doGet("http://127.0.0.1:" + server.getAddress().getPort() + "/s", params, null, new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    done.countDown();
                }

                @Override
                public void onFailure(HttpResponse response) {
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        assertEquals(params, received);
    }
}
