/*
 * Sends two gold-task requests and delivers every handled outcome on the UI thread. pushGold sends
 * a form holding an item's incrId and config ids and reports the coins or cash granted.
 * queryFloatTask fetches a floating task item of a given type through a new HttpChannel and parses
 * its body with fastjson. Both build a map of the user name plus sign parameters and turn it into
 * a query with UrlBuilder. The private notify methods post each callback with runOnUiThread and
 * skip it when it is null.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import app.antifraud.AntiFraudManager;

import org.json.JSONObject;

import app.push.UrlBuilder;

public class GoldTaskFetcher {
	public interface PushCallback {
		void onSuccess(int num, int remainTime, int noAdTime, String cash, boolean isCash);

		void onFail(int code, String errorMsg);

	}

	public interface FloatTaskCallback {
		void onSuccess(@NonNull BookTaskConfig.Item item);

		void onFail();
	}

	/**
	 * Success needs code 0 and a body with a coin or cash field. Reply fields map to callback
	 * arguments as coin to num, prestigeNum to remainTime and noAdTime to noAdTime, followed by
	 * cash and isCash.
	 */
	public void pushGold(BookTaskConfig.Item item, final PushCallback pushCallback) {
		Map<String, String> map = new HashMap<>();
		map.put("usr", PluginRely.getUserName());
		PluginRely.addSignParam(map);
		map.put("type", String.valueOf(item.type));
		String smboxid = AntiFraudManager.getBoxId();
		if (!TextUtils.isEmpty(smboxid)) {
			map.put("smboxid", smboxid);
		}
		String params = UrlBuilder.buildQuery(map, "usr");
		String url = URL.URL_GOLD_PUSH + params;
		url = PluginRely.appendURLParamAndBoxId(url);

		try {
			JSONObject post = new JSONObject();
			post.put("incrId", item.incrId);
			post.put("configIds", item.getConfigIds());
			// The JSON travels as the value of a single form field named data.
			String form = "data=" + post.toString();

			// appendURLParam is applied to a URL that has already been through
			// appendURLParamAndBoxId above.
			PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
				@Override
				public void onHttpEvent(int type, Object obj, Object... args) {
					switch (type) {
						case 0: // 请求异常
							notifyFail(pushCallback, -1, "\u7f51\u7edc\u5f02\u5e38\uff0c\u7a0d\u540e\u91cd\u8bd5");
							break;
						case 5: // 请求返回数据
							try {
								String data = String.valueOf(obj);
								JSONObject jsonObject = new JSONObject(data);
								// A missing code defaults to -1, so it counts as a failure.
								int code = jsonObject.optInt("code", -1);
								if (code == 0) {
									JSONObject bodyObj = jsonObject.optJSONObject("body");
									// isCash is true only for the integer 1. If body is absent,
									// optJSONObject returns null and the resulting exception is
									// reported by the catch below as a fixed service error.
									boolean isCash = bodyObj.optInt("isCash") == 1;
									// A body with neither coin nor cash fails while still passing
									// code 0, so the code alone does not tell success.
									if (bodyObj.has("coin") || bodyObj.has("cash"))
										notifyPushSuccess(pushCallback, bodyObj.optInt("coin"), bodyObj.optInt("prestigeNum"), bodyObj.optInt("noAdTime"), bodyObj.optString("cash"), isCash);
									else
										notifyFail(pushCallback, code, "\u670d\u52a1\u5f02\u5e38\uff0c\u7a0d\u540e\u91cd\u8bd5");
								} else {
									notifyFail(pushCallback, code, jsonObject.optString("msg"));
								}
							} catch (Exception e) {
								notifyFail(pushCallback, -1, "\u670d\u52a1\u5f02\u5e38\uff0c\u7a0d\u540e\u91cd\u8bd5");
							}
							break;
					}
				}
			}, null, form);
		} catch (Exception e) {
		}
	}

	public void queryFloatTask(int type, final FloatTaskCallback callback) {
		HttpChannel httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int httpMsgType, Object httpMsgData) {
				switch (httpMsgType) {
					case 0: // 请求异常
						notifyFloatFail(callback);
						break;
					case 5: // 请求返回数据
						try {
							String s = String.valueOf(httpMsgData);
							JSONObject jsonObject = new JSONObject(s);
							int code = jsonObject.optInt("code", -1);
							if (code == 0) {
								String body = jsonObject.optString("body");
								// A null parse result, for example from an empty body, is turned
								// into a failure.
								BookTaskConfig.Item floatTask = JSON.parseObject(body, BookTaskConfig.Item.class);
								if (floatTask != null) {
									notifyFloatSuccess(callback, floatTask);
								} else {
									notifyFloatFail(callback);
								}
							} else {
								notifyFloatFail(callback);
							}
						} catch (Exception ignored) {
							notifyFloatFail(callback);
						}
						break;
				}
			}
		});

		Map<String, String> postMap = new HashMap<>();
		postMap.put("usr", PluginRely.getUserName());
		PluginRely.addSignParam(postMap);
		// type is added after addSignParam has run.
		postMap.put("type", String.valueOf(type)); // 任务类型
		String params = UrlBuilder.buildQuery(postMap, "usr");

		String url = URL.URL_QUERY_FLOAT_TASK_STATUS + params;
		url = PluginRely.appendURLParam(url);
		httpChannel.getUrlString(url);
	}

	/**
	 * code is -1 for network or parse errors and otherwise is the server's code.
	 */
	private void notifyFail(final PushCallback pushCallback, final int code, final String errMsg) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pushCallback != null) {
					pushCallback.onFail(code, errMsg);
				}
			}
		});
	}

	private void notifyFloatFail(final FloatTaskCallback callback) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(callback!=null){
					callback.onFail();
				}
			}
		});
	}

	private void notifyPushSuccess(final PushCallback pushCallback, final int num, final int remainTime, final int noAdTime, final String cash, final boolean isCash) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pushCallback != null) {
					pushCallback.onSuccess(num, remainTime, noAdTime, cash, isCash);
				}
			}
		});
	}

	private void notifyFloatSuccess(final FloatTaskCallback callback, @NonNull final BookTaskConfig.Item item) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(callback!=null){
					callback.onSuccess(item);
				}
			}
		});
	}
}
