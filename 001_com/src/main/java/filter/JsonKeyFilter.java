/*
 * Decides whether an event key passes. For keys that have a field set, it also walks a parsed JSON
 * body and asks the subclass which top-level fields to drop. Subclasses supply only the two
 * predicates, and filterJson fixes the order of the checks.
 */
package filter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonKeyFilter {
    public HashSet<String> keys;
    public HashMap<String, HashSet<String>> keyMap;

    public JsonKeyFilter(HashSet<String> keySet, HashMap<String, HashSet<String>> fieldMap) {
        this.keys = keySet;
        this.keyMap = fieldMap;
    }

    /**
     * Returns false for an empty key or one the subclass blocks, otherwise true. A null or empty
     * key set turns all filtering off, so every non-empty key passes.
     */
    public final boolean filterJson(String key, String json) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (this.keys != null && this.keys.size() > 0) {
            if (isKeyBlocked(key)) {
                return false;
            }
            if (TextUtils.isEmpty(json)) {
                return true;
            }
            // Unparsable JSON leaves this null and skips field removal without rejecting the key.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException ignored) {
            }
            if (jsonObject != null && this.keyMap != null && this.keyMap.size() > 0 && this.keyMap.containsKey(key)) {
                HashSet<String> fieldSet = this.keyMap.get(key);
                if (fieldSet != null && fieldSet.size() > 0) {
                    Iterator<String> jsonKeys = jsonObject.keys();
                    while (jsonKeys.hasNext()) {
                        if (shouldRemoveField(fieldSet, jsonKeys.next())) {
                            try {
                                jsonKeys.remove();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public abstract boolean isKeyBlocked(String key);

    public abstract boolean shouldRemoveField(HashSet<String> fieldSet, String jsonKey);
}
