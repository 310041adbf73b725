/*
 * Turns a map into a URL query: each non-null entry with a non-empty key and value, except the one
 * whose key equals key, becomes key=value, joined by '&' with values URL-encoded. For example,
 * {a="x y", usr="u"} with key "usr" gives "a=x+y".
 */
package app.push;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 拼接传入的参数
 */
public class UrlBuilder {

    public static final String buildQuery(Map<String, String> parameters, String key) {

        StringBuilder query = new StringBuilder(10);
        query.setLength(0);

        // Pair order follows the map's iteration order.
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (e == null) {
                continue;
            }
            String k = e.getKey();
            String v = e.getValue();
            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v) && !k.equals(key)) {
                query.append(e.getKey() + "=" + URLEncoder.encode(e.getValue()) + "&");
            }
        }
        String pairs = query.toString();
        // 去掉最后一个&
        return pairs.length() < 1 ? "" : pairs.substring(0, pairs.length() - 1);
    }
}
