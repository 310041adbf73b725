/*
 * Blocks any key listed in the key set and flags for removal each JSON field named in that key's
 * field set; JsonKeyFilter drives both checks.
 */
package filter;

import java.util.HashMap;
import java.util.HashSet;

public class BlacklistFilter extends JsonKeyFilter {

    @Override
    public boolean isKeyBlocked(String key) {
        return keys.contains(key);
    }

    @Override
    public boolean shouldRemoveField(HashSet<String> fieldSet, String jsonKey) {
        return fieldSet.contains(jsonKey);
    }

    public BlacklistFilter(HashSet<String> blackList, HashMap<String, HashSet<String>> blacklistMap) {
        super(blackList, blacklistMap);
    }

}
