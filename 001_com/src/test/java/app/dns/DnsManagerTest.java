package app.dns;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tag.cache.TagCache;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DnsManagerTest {

    @Test
    public void restoreDomainTurnsAnIpWithPortBackIntoItsDomain() throws Exception {
        ConcurrentHashMap<String, CopyOnWriteArrayList<String>> hosts = new ConcurrentHashMap<>();
        hosts.put("book.example:8080", new CopyOnWriteArrayList<>(Arrays.asList("10.0.0.1:8080", "10.0.0.2:8080")));
        TagCache config = new TagCache();
        config.tagLists = new ConcurrentHashMap<>();
        config.tagLists.put("cdn", hosts);
        DnsManager manager = DnsManager.getInstance();
        Field field = DnsManager.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(manager, config);
        try {
            assertEquals("book.example:8080", manager.restoreDomain("10.0.0.2:8080", "cdn"));
        } finally {
            field.set(manager, null);
        }
    }
}
