package filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonKeyFilterTest {

    private static HashSet<String> set(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    @Test
    public void blacklistRejectsListedKeysOnly() {
        BlacklistFilter filter = new BlacklistFilter(set("ad_click"), new HashMap<String, HashSet<String>>());
        assertFalse(filter.filterJson("ad_click", "{\"a\":1}"));
        assertTrue(filter.filterJson("page_view", "{\"a\":1}"));
    }

    @Test
    public void whitelistPassesListedKeysOnly() {
        HashMap<String, HashSet<String>> fields = new HashMap<>();
        fields.put("page_view", set("page"));
        WhitelistFilter filter = new WhitelistFilter(set("page_view"), fields);
        assertTrue(filter.filterJson("page_view", "{\"page\":1,\"imei\":2}"));
        assertFalse(filter.filterJson("ad_click", "{}"));
    }

    @Test
    public void emptyKeyIsRejectedAndEmptyListsOrBadJsonLetKeysThrough() {
        WhitelistFilter none = new WhitelistFilter(new HashSet<String>(), null);
        assertFalse(none.filterJson("", "{}"));
        assertTrue(none.filterJson("anything", "{}"));
        WhitelistFilter some = new WhitelistFilter(set("k"), null);
        assertTrue(some.filterJson("k", "not json"));
        assertTrue(some.filterJson("k", null));
    }
}
