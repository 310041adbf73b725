/*
 * An ordered list of name/value pairs, duplicates allowed, that parses and builds URL query
 * strings. Pairs keep insertion order, which is the order toQueryString writes them in, unless
 * sorted() is used to get a copy ordered by name and then value.
 */
package oauth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParamList {
	private static final char QUERY_START = '?';
	private static final String PARAM_SEPARATOR = "&";
	private static final String KEY_VALUE_SEPARATOR = "=";
	private static final String EMPTY = "";
	private final List<NameValuePair> params;
	public ParamList() {
		this.params = new ArrayList<NameValuePair>();
	}
	public void add(String name, String value) {
		params.add(new NameValuePair(name, value));
	}
	public void addAll(ParamList other) {
		params.addAll(other.params);
	}
	public void parseQueryString(String queryString) {
		if (queryString != null && queryString.length() > 0) {
			String[] parameters = queryString.split(PARAM_SEPARATOR);
			for (String p : parameters) {
				// split into key/pair
				String[] kv = p.split(KEY_VALUE_SEPARATOR);
				String key = UrlCodec.decode(kv[0]);
				// A pair without '=', such as "flag", is stored with an empty value.
				String value = kv.length > 1 ? UrlCodec.decode(kv[1]) : EMPTY;
				params.add(new NameValuePair(key, value));
			}
		}
	}
	public String appendTo(String url) {
		if (url == null) {
			throw new IllegalArgumentException("Cannot append to null URL");
		}
		String queryString = toQueryString();
		if (queryString.equals(EMPTY)) {
			return url;
		}
		// Uses '&' when the URL already has a '?', e.g. "h/a" with client_id=x becomes
		// "h/a?client_id=x" and "h/a?p=1" becomes "h/a?p=1&client_id=x".
		return url + (url.indexOf(QUERY_START) != -1 ? PARAM_SEPARATOR : QUERY_START) + queryString;
	}
	public String toQueryString() {
		if (params.size() == 0) {
			return EMPTY;
		} else {
			StringBuilder builder = new StringBuilder();
			for (NameValuePair parameter : params) {
				builder.append('&').append(parameter.toEncodedString());
			}
			// strip off first '&'
			return builder.toString().substring(1);
		}
	}
	public String toEncodedQueryString() {
		// The whole query string is encoded again, so its '&' and '=' separators become %26 and
		// %3D.
		return UrlCodec.encode(toQueryString());
	}
	public boolean contains(NameValuePair param) {
		return params.contains(param);
	}
	public int size() {
		return params.size();
	}
	public ParamList sorted() {
		// Sorting works on a copy, so this list keeps its insertion order.
		ParamList result = new ParamList(params);
		Collections.sort(result.params);
		return result;
	}
	ParamList(List<NameValuePair> params) {
		// Copies the given list, so adding to or removing from either list later does not change
		// the other.
		this.params = new ArrayList<NameValuePair>(params);
	}
	public ParamList(Map<String, String> map) {
		this();
		for (Map.Entry<String, String> e : map.entrySet()) {
			params.add(new NameValuePair(e.getKey(), e.getValue()));
		}
	}
}
