/*
 * Holds one downloadable entry read from the XML listing: ids, title, download location, count,
 * size, version name and code, checksum and a file name taken from the URL. It also holds a status
 * and a position, which start at idle and zero. The parser fills it through the setters; fileName
 * has no plain setter and is only derived from a URL.
 */
package app.dictionary;

public class DictItem {

	private int id = 0;
	private String title = "无名氏";
	private String url;
	private long count = 0;
	private String size;
	private String versionName;
	private int versionCode;
	private String md5;
	private String fileName;
	/**
	 * Starts at the idle state constant; setStatus stores any int without checking it against the
	 * state constants.
	 */
	private int status = IcibaConstants.STATE_IDLE;
	private int position = 0;

	public long getCount() {
		return count;
	}

	public int getStatus() {
		return status;
	}

	public int getPosition() {
		return position;
	}

	public String getMd5() {
		return md5;
	}

	public String getFileName() {
		return fileName;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * Takes a boxed Long, so passing null throws NullPointerException on unboxing.
	 */
	public void setCount(Long l) {
		count = l;
	}

	public void setStatus(int s) {
		status = s;
	}

	public void setPosition(int p) {
		position = p;
	}

	public void setMd5(String s) {
		md5 = s;
	}

	/**
	 * Keeps the text after the last slash, e.g. "a/b/dict.zip" gives "dict.zip". A string with no
	 * slash is kept whole, and a null argument throws.
	 */
	public void setFileNameFromUrl(String u) {
		String[] f = u.split("/");
		if (null != f && f.length > 0) {
			fileName = f[f.length - 1];
		}
	}

	public void setId(int theId) {
		id = theId;
	}

	public void setTitle(String theTitle) {
		title = theTitle;
	}

	public void setSize(String theSize) {
		size = theSize;
	}

	public void setUrl(String theUrl) {
		url = theUrl;
	}

	public void setVersionCode(int theCode) {
		versionCode = theCode;
	}

	public void setVersionName(String theName) {
		versionName = theName;
	}

}
