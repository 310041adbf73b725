/*
 * Callback that maps one JSONObject to another.
 */
package json.callback;

import org.json.JSONObject;

public interface JsonTransformer {
    JSONObject transform( JSONObject source);
}
