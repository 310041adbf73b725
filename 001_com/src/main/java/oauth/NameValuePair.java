/*
 * An immutable name/value pair ordered first by name, then by value, with equality and hash based
 * on both strings. toEncodedString percent-encodes each side through UrlCodec, so name "a b" and
 * value "x*" become "a%20b=x%2A".
 */
package oauth;

public class NameValuePair implements Comparable<NameValuePair> {
	private final String name;
	private final String value;
	public NameValuePair(String key, String value) {
		this.name = key;
		this.value = value;
	}
	public String toEncodedString() {
		return UrlCodec.encode(name).concat("=").concat(UrlCodec.encode(value));
	}
	@Override
	public int compareTo(NameValuePair entry) {
		int result = name.compareTo(entry.name);
		if (result == 0) {
			result = value.compareTo(entry.value);
		}
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;

		} else if (obj == this) {
			return true;

		} else if (obj instanceof NameValuePair) {
			NameValuePair entry = (NameValuePair) obj;
			return entry.name.equals(name) && entry.value.equals(value);

		} else {
			return false;
		}
	}
	@Override
	public int hashCode() {
		return name.hashCode() + value.hashCode();
	}
}
