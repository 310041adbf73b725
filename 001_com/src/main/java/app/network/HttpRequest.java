/*
 * Mutable holder for one request's URL, headers, query parameters, POST parameters, timeout and
 * retry count, filled in through its adders and setters before HttpClient reads it. Each map is
 * created lazily on its first add, so its getter returns null until then, and adding an existing
 * key overwrites the earlier value.
 */
package app.network;

import androidx.collection.ArrayMap;

public class HttpRequest {
	private String url;
	private ArrayMap<String, String> headers;
	private ArrayMap<String, String> params;
	private ArrayMap<String, String> postParams;
	// 连接和读取超时时间（毫秒）
	private int timeout;
	// 失败后的重试次数
	private int retryCount;

	public HttpRequest(String url) {
		this.url = url;
	}
	
	public void addPostParam(String key, String value) {
		if (postParams == null) {
			postParams = new ArrayMap<String, String>();
		}
		postParams.put(key, value);
	}

	public void addHeader(String key, String value) {
		if (headers == null) {
			headers = new ArrayMap<String, String>();
		}
		headers.put(key, value);
	}

	public void addParam(String key, String value) {
		if (params == null) {
			params = new ArrayMap<String, String>();
		}
		params.put(key, value);
	}
	
	public ArrayMap<String, String> getPostParams() {
		return postParams;
	}

	public ArrayMap<String, String> getHeaders() {
		return headers;
	}

	public ArrayMap<String, String> getParams() {
		return params;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * With the default of 0, HttpClient makes a single attempt.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * The value is applied to both the connect and read timeouts.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
