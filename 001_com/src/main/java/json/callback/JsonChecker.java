/*
 * Callback giving a yes-or-no decision on a source object, given its index and a target.
 */
package json.callback;

import org.json.JSONObject;

public interface JsonChecker {
    boolean check( JSONObject source, int index, JSONObject target);
}
