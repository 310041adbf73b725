/*
 * Sends three kinds of signed GET requests about a red envelope given by id and position: claiming
 * it, reporting its claim state, and querying its count and time. Each method first checks the
 * network type and, when it is -1, reports code -1 with a fixed message instead of sending
 * anything. Otherwise it puts the user name into a parameter map, adds sign parameters, serializes
 * the map in sorted key order and appends that to a fixed base URL. Replies arrive through a
 * listener: event 0 is a failure, and event 5 carries a JSON string whose code 0 means success.
 * queryStatus alone uses the static querying flag and writes into the static status object, so
 * status queries never overlap and all callers share the latest result.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import app.antifraud.AntiFraudManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayPacketReporter {
	private static final String TAG = "AlipayPacketReportFetch";
	private static AlipayPacketReporter instance;
	/**
	 * Result of the last successful queryStatus. It is created on the first success and then
	 * updated in place, so anyone holding an earlier reference sees the new num and time.
	 */
	public static RedEnvelopeState status;
	/**
	 * True while a status request is outstanding. It is set before the network check and cleared
	 * on either listener event, or right away when there is no network.
	 */
	private static boolean querying;

	public static AlipayPacketReporter getInstance() {
		if (instance == null) {
			instance = new AlipayPacketReporter();
		}
		return instance;
	}

	/**
	 * 领取红包
	 *
	 * @param id         红包id
	 * @param position   当前子类型
	 */
	public void claimPacket(String id, String position, ReportCallback onCallback) {
		// A value of -1 means no network: the callback gets code -1 and a fixed message, and no
		// request is made.
		if (PluginRely.getNetTypeImmediately() == -1) {
			if (onCallback != null)
				onCallback.onError(-1, "\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u4e0a\u62a5\u5931\u8d25");
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("usr", Account.getInstance().getUserName());
		params.put("id", id); // 红包id
		params.put("position", position); // 当前子类型
		params.put("itemId", "0");
		PluginRely.addSignParam(params);

		// The anti-fraud box id is optional and is added only when non-empty, so the query never
		// carries an empty smboxid.
		String smboxid = AntiFraudManager.getBoxId();
		if (!TextUtils.isEmpty(smboxid)) {
			params.put("smboxid", smboxid);
		}
		String s = Util.getSortedParamStr(params);
		String url = URL.VIDEO_WITHDRAWAL + s;
		url = PluginRely.appendURLParam(url);

		PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
			@Override
			public <T> void onHttpEvent(int type, Object obj, Object... args) {
				switch (type) {
					case 0: // 请求异常
						if (onCallback != null) {
							// A null failure payload is passed on as an empty message rather than
							// the text null.
							String msg = obj != null ? String.valueOf(obj) : "";
							onCallback.onError(-1, msg);
						}
						break;
					case 5: // 请求返回数据
						String data = String.valueOf(obj);
						if (PluginRely.isDebuggable())
							LOG.I(TAG, "\u9886\u53d6\u8fd4\u56de\uff1a" + data);
						// An empty reply gives no callback at all. Nor does unparseable JSON,
						// which is only printed. A null payload becomes the text null, fails to
						// parse and so also ends silently.
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								// optInt yields 0 when code is missing, so a reply without a code
								// field counts as success.
								int code = jsonObject.optInt("code");
								if (code == 0) {
									if (onCallback != null) {
										onCallback.onLoadSuccess();
									}
								} else {
									String msg = jsonObject.optString("msg");
									if (onCallback != null) {
										onCallback.onError(code, msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
				}
			}
		}, null);
	}

	/**
	 * 上报红包领取状态
	 *
	 * @param id         红包id
	 * @param type       上报位置类型
	 */
	public void reportPacket(String id, String type, ReportCallback onCallback) {
		if (PluginRely.getNetTypeImmediately() == -1) {
			if (onCallback != null)
				onCallback.onError(-1, "\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u4e0a\u62a5\u5931\u8d25");
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("usr", Account.getInstance().getUserName());
		PluginRely.addSignParam(params);
		params.put("id", id); // 红包id
		params.put("position", type);
		String s = Util.getSortedParamStr(params);
		String url = URL.URL_REWARD_VIDEO_REPORT + s;
		// Here the box id comes from appendURLParamAndBoxId, not from an smboxid parameter as in
		// claimPacket.
		url = PluginRely.appendURLParamAndBoxId(url);

		PluginRely.getUrlString(true, false, url, new PluginRely.IPluginHttpListener() {
			@Override
			public <T> void onHttpEvent(int type, Object obj, Object... args) {
				switch (type) {
					case 0: // 请求异常
						if (onCallback != null) {
							String msg = obj != null ? String.valueOf(obj) : "";
							onCallback.onError(-1, msg);
						}
						break;
					case 5: // 请求返回数据
						String data = String.valueOf(obj);
						if (PluginRely.isDebuggable())
							LOG.I(TAG, "\u4e0a\u62a5\u8fd4\u56de\uff1a" + data);
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								int code = jsonObject.optInt("code");
								if (code == 0) {
									if (onCallback != null) {
										onCallback.onLoadSuccess();
									}
								} else {
									String msg = jsonObject.optString("msg");
									if (onCallback != null) {
										onCallback.onError(code, msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
				}
			}
		}, null);
	}

	/**
	 * 查询红包状态
	 */
	public void queryStatus(String redEnvelopeId, String position, StatusCallback onCallback) {
		// A call made while another query is outstanding is dropped with no callback, so that
		// caller never hears back.
		if (querying) {
			if (PluginRely.isDebuggable())
				LOG.I(TAG, "\u6b63\u5728\u8bf7\u6c42\uff0c\u4e0d\u518d\u91cd\u590d\u8bf7\u6c42");
			return;
		}
		querying = true;
		if (PluginRely.getNetTypeImmediately() == -1) {
			if (onCallback != null) {//网络不可用直接返回
				onCallback.onError(-1, "\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u67e5\u8be2\u72b6\u6001\u5931\u8d25");
			}
			querying = false;
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("usr", Account.getInstance().getUserName());
		params.put("id", redEnvelopeId); // 红包id
		params.put("position", position);
		PluginRely.addSignParam(params);

		String s = Util.getSortedParamStr(params);
		String url = URL.VIDEO_STATUS + s;
		url = PluginRely.appendURLParam(url);

		PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
			@Override
			public <T> void onHttpEvent(int type, Object obj, Object... args) {
				switch (type) {
					case 0: // 请求异常
						querying = false;
						if (onCallback != null) {
							String msg = obj != null ? String.valueOf(obj) : "";
							onCallback.onError(-1, msg);
						}
						break;
					case 5: // 请求返回数据
						// The flag is cleared before parsing, so a malformed reply cannot leave
						// later queries blocked.
						querying = false;
						String data = String.valueOf(obj);
						if (PluginRely.isDebuggable())
							LOG.I(TAG, "\u67e5\u8be2\u72b6\u6001\u8fd4\u56de\uff1a" + data);
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject js = new JSONObject(data);
								int code = js.optInt("code");
								if (code == 0) {
									String body = js.optString("body");
									if (status == null) {
										status = new RedEnvelopeState();
									}
									// body is itself a JSON string and is parsed a second time. If
									// it is missing, optString gives an empty string and the
									// constructor throws; the broad catch swallows this, by which
									// point status may already exist.
									JSONObject jsonObject = new JSONObject(body);
									// Missing num or time fields are read as 0.
									status.setNum(jsonObject.optInt("num"));
									long time = jsonObject.optLong("time");
									status.setTime(time);
									if (onCallback != null && status != null) {
										onCallback.onSuccess(status);
									}
								} else {
									String msg = js.optString("msg");
									if (onCallback != null) {
										// Server errors here always report -1 rather than the
										// server's own code, unlike the two report methods.
										onCallback.onError(-1, msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
				}
			}
		}, null);
	}

	public interface ReportCallback {
		void onLoadSuccess();

		void onError(int code, String msg);
	}

	public interface StatusCallback {
		void onSuccess(RedEnvelopeState redEnvelopeState);

		void onError(int code, String msg);
	}
}
