/*
 * Percent-encodes and decodes strings as UTF-8, rewriting URLEncoder's form-style output into the
 * URI style used for OAuth parameters. For example "a b*~" comes out of URLEncoder as "a+b*%7E"
 * and is rewritten to "a%20b%2A~". No replacement produces another's search text, so the map's
 * iteration order does not change the result.
 */
package oauth;

import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

public class UrlCodec {
	private static String ENCODING = "UTF-8";
	private static final Map<String, String> REPLACEMENTS;
	static {
		ArrayMap<String, String> map = new ArrayMap();
		map.put("*", "%2A");
		map.put("+", "%20");
		map.put("%7E", "~");
		REPLACEMENTS = Collections.unmodifiableMap(map);
	}
	private UrlCodec() {
	}
	private static String replaceLiteral(String input, String searchFor, String replaceWith) {
		// Pattern.quote makes '*' and '+' match literally rather than as regex operators.
		return input.replaceAll(Pattern.quote(searchFor), replaceWith);
	}
	public static String decode(String s) {
		if (s == null) {
			throw new IllegalArgumentException("Cannot decode null object");
		}
		String result = "";
		try {
			result = URLDecoder.decode(s, ENCODING);

		} catch (UnsupportedEncodingException ignore) {

		}
		return result;
	}
	public static String encode(String s) {
		if (s == null) {
			throw new IllegalArgumentException("Cannot encode null object");
		}
		String encoded = "";
		try {
			encoded = URLEncoder.encode(s, ENCODING);
			for (Map.Entry<String, String> replacement : REPLACEMENTS.entrySet()) {
				encoded = replaceLiteral(encoded, replacement.getKey(), replacement.getValue());
			}

		} catch (UnsupportedEncodingException ignore) {

		}
		return encoded;
	}
}
