package wifisend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiSendManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBookThatCannotBeZippedFailsAloneAndTheServerIsNotTakenAsGone() throws Exception {
        final List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WIFI_SERVER_EXIT");
        filter.addAction("ACTION_WIFI_SENDING_LAST_FAIL");
        ActionObservable.ActionReceiver receiver = new ActionObservable.ActionReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        ActionManager.registerBroadcastReceiver(receiver, filter);
        WifiSendManager manager = WifiSendManager.getInstance();
        manager.setServerUrl("http://127.0.0.1:1");
        // a serialized epub whose folder is gone, so it cannot be zipped
        FileIndexItem item = new FileIndexItem();
        item.mFilePath = new File(folder.getRoot(), "gone/book.zyepub").getPath();
        item.mFileName = "book.zyepub";
        ArrayList<FileIndexItem> items = new ArrayList<>();
        items.add(item);

        manager.upload(items, false);
        for (long end = System.currentTimeMillis() + 5000; actions.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.release();
        ActionManager.unregisterBroadcastReceiver(receiver);

        assertEquals(List.of("ACTION_WIFI_SENDING_LAST_FAIL"), actions);
    }
}
