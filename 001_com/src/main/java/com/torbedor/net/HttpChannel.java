/*
 * HTTP channel that adds a response cache on top of AbsHttpChannel and swaps hosts for IPs through
 * DnsManager in every request overload. The cache-aware getUrl* calls take a bit set of GET_URL_*
 * flags. They first build a cache key and may check a JSONCacheFile, then decide whether to go to
 * the network. Responses come back through ProxyHttpEventListener, which forwards each event to
 * the caller's listener and then writes data into the cache under the key from the last
 * cache-aware call. mRequestUrlType, mCacheKey and mCache are therefore shared between the request
 * call and the events that follow it.
 */
package com.torbedor.net;

import android.text.TextUtils;

import java.util.Arrays;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import app.dns.DnsManager;

/**
 * 网络请求框架底层封装
 */
public class HttpChannel extends AbsHttpChannel {

	public static final int GET_URL_USE_CACHE = 0x1;// 调用该接口尝试使用本地缓存
	public static final int GET_URL_REQUEST = 0x1 << 1;// 调用该接口尝试从服务器获取数据
	public static final int GET_URL_CACHE_INVALID_REQUEST = 0x1 << 2;// 合并该参数可实现当缓存无效时从服务器获取数据（适用非0请求）
	public static final int GET_URL_SAVE_CACHE = 0x1 << 3;// 合并该参数可将服务器数据保存至本地

	public enum CacheMode {
		CACHE_THEN_NET, // 先缓存再网络
		CACHE_ELSE_NET, // 有缓存显示 没缓存网络
		CACHE_ONLE, // 只显示缓存 不请求网络
		NET_ONLY; // 只用网络数据

		/**
		 * Turns a mode into flags. CACHE_ELSE_NET gives 8 | 1 | 4 = 13, NET_ONLY gives 2 | 8 = 10
		 * and CACHE_ONLE gives 1. CACHE_THEN_NET falls to the default, 8 | 1 | 2 = 11.
		 */
		public int getRequstType() {

			switch (this) {
				case CACHE_ONLE:
					return GET_URL_USE_CACHE;
				case NET_ONLY:
					return GET_URL_REQUEST | GET_URL_SAVE_CACHE;
				case CACHE_ELSE_NET:
					return GET_URL_SAVE_CACHE | GET_URL_USE_CACHE | GET_URL_CACHE_INVALID_REQUEST;
				default:
					return GET_URL_SAVE_CACHE | GET_URL_USE_CACHE | GET_URL_REQUEST;
			}
		}
	}

	/**
	 * Flags of the last cache-aware call. The event proxy reads the SAVE bit from here, and the
	 * plain getUrl* overloads leave it unchanged.
	 */
	private int mRequestUrlType = 0;
	/**
	 * Key of the last cache-aware call, under which a later response is saved.
	 */
	private String mCacheKey = "";
	/**
	 * Opened by the last call that set GET_URL_USE_CACHE, or by the proxy on its first save. Each
	 * cache-aware call resets it to null.
	 */
	private ICacheFile mCache;
	/**
	 * When true, transformUrl returns URLs unchanged.
	 */
	private boolean mIsIgnoreHttpsConf = false;

	protected static boolean checkZYHost(String host) {
		return AbsHttpsChannel.checkZYHost(host);
	}

	/**
	 * 请求返回二进制
	 * 
	 * @param url
	 */
	@Override
	public void getUrlByteArray(String url) {
		super.getUrlByteArray(DnsManager.getInstance().replaceHostWithIp(url));
	}

	/**
	 * 请求返回二进制
	 * 
	 * @param url
	 * @param pairs
	 */
	@Override
	public void getUrlByteArray(String url, byte[] pairs) {
		super.getUrlByteArray(DnsManager.getInstance().replaceHostWithIp(url), pairs);
	}

	/**
	 * 返回字符串
	 * 
	 * @param url
	 */
	@Override
	public void getUrlString(String url) {
		super.getUrlString(DnsManager.getInstance().replaceHostWithIp(url));
	}

	/**
	 * @param url
	 * @param byteArray
	 */
	@Override
	public void getUrlString(String url, byte[] byteArray) {
		super.getUrlString(DnsManager.getInstance().replaceHostWithIp(url), byteArray);
	}

	/**
	 * 同步请求返回字符串
	 * 
	 * @param url
	 * @param byteArray
	 */
	@Override
	public void getUrlStringSync(String url, byte[] byteArray) {
		super.getUrlStringSync(DnsManager.getInstance().replaceHostWithIp(url), byteArray);
	}

	@Override
	public void getUrlFilePost(String url, byte[] byteArray, String fileName) {
		super.getUrlFilePost(DnsManager.getInstance().replaceHostWithIp(url), byteArray, fileName);
	}

	@Override
	public void getUrlHead(String url) {
		super.getUrlHead(DnsManager.getInstance().replaceHostWithIp(url));
	}

	/**
	 * 获取二进制数据
	 * 
	 * @param url
	 * @param requestUrlType
	 *            见HttpChannel常量定义，将几个常量合并
	 * @param cacheTime
	 *            参与缓存键的计算
	 */
	public void getUrlByteArray(String url, int requestUrlType, int cacheTime) {
		mRequestUrlType = requestUrlType;
		boolean doCache = commonCacheStrategy(url, requestUrlType, cacheTime, "");
		// The network is used when GET_URL_REQUEST is set, or when GET_URL_CACHE_INVALID_REQUEST
		// is set and no valid cache was found. Example: flags 13 with a valid cache sends no
		// request, and with no cache it requests. Flags 11 always request.
		if ((requestUrlType & GET_URL_REQUEST) == GET_URL_REQUEST
				|| ((requestUrlType & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST && !doCache)) {
			getUrlByteArray(url);
		}
	}

	/**
	 * 获取字符串数据
	 * 
	 * @param url
	 * @param requestUrlType
	 *            见HttpChannel常量定义，将几个常量合并
	 * @param cacheTime
	 *            参与缓存键的计算
	 */
	public void getUrlString(String url, int requestUrlType, int cacheTime) {
		mRequestUrlType = requestUrlType;
		boolean doCache = commonCacheStrategy(url, requestUrlType, cacheTime, "");
		if ((mRequestUrlType & GET_URL_REQUEST) == GET_URL_REQUEST
				|| ((mRequestUrlType & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST && !doCache)) {
			getUrlString(url);
		}
	}

	/**
	 * 获取字符串数据
	 * 
	 * @param url
	 * @param byteArray
	 * @param requestUrlType
	 *            见HttpChannel常量定义，将几个常量合并
	 * @param cacheTime
	 *            参与缓存键的计算
	 */
	public void getUrlString(String url, byte[] byteArray, int requestUrlType, int cacheTime) {
		mRequestUrlType = requestUrlType;
		// The salt is derived from the array contents, so equal bodies share a cache entry.
		boolean doCache = commonCacheStrategy(url, requestUrlType, cacheTime,
				String.valueOf(Arrays.hashCode(byteArray)));
		if ((mRequestUrlType & GET_URL_REQUEST) == GET_URL_REQUEST
				|| ((mRequestUrlType & GET_URL_CACHE_INVALID_REQUEST) == GET_URL_CACHE_INVALID_REQUEST && !doCache)) {
			getUrlString(url, byteArray);
		}
	}

	/**
	 * 通用缓存策略
	 * 
	 * @param url
	 * @param requestUrlType
	 * @param cacheMs
	 * @param salt
	 * @return 是否使用缓存
	 */
	private boolean commonCacheStrategy(String url, int requestUrlType, int cacheMs, String salt) {
		boolean doCache = false;
		String key = toConversion(url);
		// The key joins the converted URL, cacheMs and salt. E.g. key K with cacheMs 60000 and an
		// empty salt gives K60000, so a later save uses this request's key.
		mCacheKey = key + cacheMs + salt;
		mCache = null;
		// Only with GET_URL_USE_CACHE is the entry loaded. A non-empty entry is valid unless the
		// listener rejects it, and a rejected entry is deleted.
		if ((requestUrlType & GET_URL_USE_CACHE) == GET_URL_USE_CACHE) {
			mCache = new JSONCacheFile(mCacheKey);
			String cacheData = mCache.load();
			if (!TextUtils.isEmpty(cacheData)) {
				boolean isValid = mHttpCacheAvailableListener == null
						|| mHttpCacheAvailableListener.isCacheAvailable(cacheData);
				if (!isValid) {
					mCache.delete();
				}
				doCache = isValid;
			}
		}
		return doCache;
	}

	public long getCacheTime() {
		// 0 when the last cache-aware call did not open a cache.
		return mCache != null ? mCache.getLastModifyTime() : 0;
	}

	protected String toConversion(String url) {
		StringBuilder cacheKey = new StringBuilder();
		try {
			int position = url.indexOf("?");
			int urlLength = url.length();
			cacheKey.append(url.substring(0, position));
			cacheKey.append("?");
			if (position > 0) {
				String param = url.substring(position + 1, urlLength);
				String[] params = param.split("&");
				for (String paramItem : params) {
					// 过滤掉动态字段
					if (paramItem.startsWith("usr")
							|| paramItem.startsWith("rgt")
							|| paramItem.startsWith("zysid")
							|| paramItem.startsWith("zyeid")
							|| paramItem.startsWith("p1=")
							|| paramItem.startsWith("p3=")
							|| paramItem.startsWith("p21=")
							|| paramItem.startsWith("timestamp=")
							|| paramItem.startsWith("sign=")
							|| paramItem.startsWith("zysign=")) {

					} else {
						cacheKey.append(paramItem);
						cacheKey.append("&");
					}
				}
			}
			// Account's URL params are appended to every key, so the key changes whenever they do.
			cacheKey.append(Account.getInstance().getUrlParams());
		} catch (Exception e) {
			cacheKey.setLength(0);
			cacheKey.append(url);
		}
		return cacheKey.toString();
	}

	private OnHttpCacheAvailableListener mHttpCacheAvailableListener;

	public void setOnHttpCacheAvailableListener(OnHttpCacheAvailableListener listener) {
		this.mHttpCacheAvailableListener = listener;
	}

	private ProxyHttpEventListener mProxyHttpEventListener = new ProxyHttpEventListener();

	class ProxyHttpEventListener implements OnHttpEventListener {
		OnHttpEventListener mListener;

		public void setOriginalHttpEvent(OnHttpEventListener listener) {
			mListener = listener;
		}

		@Override
		public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgType, Object object) {
			// With no listener set, events are dropped and nothing is cached. The caller's
			// listener runs before the cache write, so a failed write cannot block delivery.
			if (mListener != null) {
				mListener.onHttpEvent(absHttpChannel, msgType, object);
				try {
					// 返回数据时按需写入缓存
					if ((msgType == 5 || msgType == 6)
							&& ((mRequestUrlType & HttpChannel.GET_URL_SAVE_CACHE) == HttpChannel.GET_URL_SAVE_CACHE)) {
						// Created here when the request did not set GET_URL_USE_CACHE, because
						// commonCacheStrategy then left mCache null.
						if (mCache == null) {
							mCache = new JSONCacheFile(mCacheKey);
						}

						if (object instanceof String) {
							mCache.save((String) object);
						} else if (object instanceof byte[]) {
							try {
								// Byte payloads are stored as UTF-8 text, since JSONCacheFile
								// saves only strings.
								String stringValue = new String((byte[]) object, "UTF-8");
								mCache.save(stringValue);
							} catch (Throwable e) {
								LOG.e(e);
							}
						}
					} else if (msgType == 0 && mCache != null) {
						mCache.close();
					}
				} catch (Throwable e) {
					LOG.e(e);
				}
			}
		}
	}

	public HttpChannel() {
		setRequestProperty("User-Agent", Utils.DEFAULT_USER_AGENT);
	}

	@Override
	protected String transformUrl(String url) {
		if (mIsIgnoreHttpsConf) {
			return url;
		}
		return Utils.transformUrl(url);
	}

	public void isIgnoreHttpsConf(boolean ignore) {
		this.mIsIgnoreHttpsConf = ignore;
	}

	@Override
	public void setOnHttpEventListener(OnHttpEventListener listener) {
		// The proxy holds the caller's listener and is what the parent sees, so every event passes
		// through the caching step.
		mProxyHttpEventListener.setOriginalHttpEvent(listener);
		super.setOnHttpEventListener(mProxyHttpEventListener);
	}

	@Override
	protected INetWork getNetWorkHandler() {
		return new INetWork() {
			@Override
			public int getNetWorkType() {
				return DeviceInfor.getNetTypeWithCache();
			}
		};
	}

	@Override
	protected boolean strictCheckHost(String host) {
		return checkZYHost(host);
	}

	@Override
	protected ILog getLogHandler() {
		return new ILog() {

			@Override
			public void E(String tag, String message) {
				LOG.E(tag, message, null);
			}

			@Override
			public void I(String tag, String message) {
				LOG.I(tag, message);
			}
		};
	}

}
