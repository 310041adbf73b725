/*
 * Collects named span timings in a static concurrent map and drains them into a JSON array. For
 * each entry, dumpSpans writes an object with span_name, an optional module_name, start, end and
 * thread. The map is cleared in finally, so a JSON error still discards every pending span.
 */
package trace3;

import span.SpanTime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpanReporter {

    public static final ConcurrentHashMap<String, SpanTime> spans = new ConcurrentHashMap<>(4);

    public static void dumpSpans(JSONArray array) {
        try {
            ConcurrentHashMap<String, SpanTime> spans = SpanReporter.spans;
            if (spans != null && !spans.isEmpty()) {

                for (Map.Entry<String, SpanTime> entry : SpanReporter.spans.entrySet()) {
                    String spanKey = entry.getKey();
                    SpanTime span = entry.getValue();
                    JSONObject spanObject = new JSONObject();

                    // keys are either "module#span" or just "span"
                    String[] split = spanKey.split("#");
                    if (split.length == 2) {
                        spanObject.put("module_name", split[0]);
                        spanObject.put("span_name", split[1]);
                    } else if (split.length == 1) {
                        spanObject.put("span_name", split[0]);
                    }
                    spanObject.put("start", span.start);
                    spanObject.put("end", span.end);
                    spanObject.put("thread", span.thread);
                    array.put(spanObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Iteration over the concurrent map is weakly consistent, so a span added by another
            // thread during the dump may be cleared without being written.
            SpanReporter.spans.clear();
        }
    }
}
