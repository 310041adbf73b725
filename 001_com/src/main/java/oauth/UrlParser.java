/*
 * Turns a URL's query and fragment into a Bundle of decoded strings; a key without '=' maps to "",
 * and a repeated key keeps its last value.
 */
package oauth;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class UrlParser {
	public static Bundle parseQuery(String query) {
		Bundle bundle = new Bundle();
		if (query != null) {
			String[] parameters = query.split("&");
			for (String p : parameters) {
				String[] kv = p.split("=");
				bundle.putString(URLDecoder.decode(kv[0]), kv.length > 1 ? URLDecoder.decode(kv[1]) : "");
			}
		}
		return bundle;
	}
	public static Bundle parseUrl(String url) {
		try {
			URL u = new URL(url);
			Bundle b = parseQuery(u.getQuery());
			// Fragment values are added after query values, so a key present in both takes the
			// fragment's value.
			b.putAll(parseQuery(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			// A malformed URL yields an empty bundle rather than an exception.
			return new Bundle();
		}
	}
}
