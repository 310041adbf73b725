/*
 * Inverts the blacklist rules: a key passes only if listed, and a field is flagged unless its
 * key's field set names it; JsonKeyFilter applies both.
 */
package filter;

import java.util.HashMap;
import java.util.HashSet;

public class WhitelistFilter extends JsonKeyFilter {

    @Override
    public boolean isKeyBlocked(String key) {
        return !keys.contains(key);
    }

    @Override
    public boolean shouldRemoveField(HashSet<String> fieldSet, String jsonKey) {
        return !fieldSet.contains(jsonKey);
    }

    public WhitelistFilter(HashSet<String> whitelistSet, HashMap<String, HashSet<String>> whitelistMap) {
        super(whitelistSet, whitelistMap);
    }
}
