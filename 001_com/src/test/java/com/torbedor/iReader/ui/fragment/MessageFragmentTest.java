package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy;
import com.vellelor.iReaderFree.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message center loads its list from the message service (a server on 127.0.0.1) and shows it. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private HttpServer server;
    private String savedBase;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/zybk/api/message/listByGroup", ex -> {
            // the first page holds two messages; the page after it (lastId=8) is empty
            String page = ex.getRequestURI().getQuery().contains("lastId=8") ? ""
                    : "{\"id\":\"7\",\"title\":\"Chapter 12 is out\",\"isRead\":0,\"style\":\"text\"},"
                    + "{\"id\":\"8\",\"title\":\"Your gift arrived\",\"isRead\":1,\"style\":\"text\"}";
            byte[] b = ("{\"code\":0,\"body\":{\"lastId\":\"8\",\"data\":[" + page + "]}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        savedBase = URL.URL_BASE_PHP;
        URL.URL_BASE_PHP = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        URL.URL_BASE_PHP = savedBase;
        server.stop(0);
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void openingTheMessageCenterLoadsAndShowsTheMessages() throws Exception {
        // the web bridge's "MessageCenter" action opens it over whichever screen shows the page
        ActivityBase host = Robolectric.buildActivity(ActivitySettingAutoBuy.class).setup().get();
        host.getCoverFragmentManager().startFragment(new MessageFragment());

        RecyclerView list = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = host.findViewById(R.id.list_view);
            // the two messages and the load-more footer
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 3) break;
            Thread.sleep(50);
        }
        assertNotNull(list);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.contains("Chapter 12 is out"));
        assertTrue(texts.toString(), texts.contains("Your gift arrived"));
    }

    @Test
    public void deletingTheSelectedMessagesSendsTheirIds() throws Exception {
        final String[] body = {null};
        server.createContext("/", ex -> { // the batch delete is "?ca=ClientApi_Message.DelBatch" on the base
            body[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] b = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        ActivityBase host = Robolectric.buildActivity(ActivitySettingAutoBuy.class).setup().get();
        MessageFragment page = new MessageFragment();
        host.getCoverFragmentManager().startFragment(page);
        MessageBaseFragment list = null;
        for (int i = 0; i < 100 && (list == null || list.mPresenter.items.size() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = (MessageBaseFragment) page.getChildFragmentManager().findFragmentById(R.id.content);
            Thread.sleep(50);
        }
        for (MsgItemData item : list.mPresenter.items) item.setSelected("7".equals(item.getId()) || "8".equals(item.getId()));
        list.mPresenter.deleteSelected();
        for (int i = 0; i < 100 && body[0] == null; i++) Thread.sleep(50);
        assertTrue(String.valueOf(body[0]), String.valueOf(body[0]).contains("msgIds=7%2C8"));
    }
}
