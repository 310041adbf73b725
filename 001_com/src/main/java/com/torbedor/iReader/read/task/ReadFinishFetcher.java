/*
 * Fetches data for the page shown after a book is finished: recommended books for a book id and
 * source, and the information for the reading-gold draw page. Each query creates its own
 * HttpChannel, attaches a listener, builds a signed map holding the user name and issues a GET.
 * The listener parses the reply body with fastjson into QuitPageData or GoldDrawData. Event 0, a
 * non-zero or missing code, a null parse result and any exception each lead to onFail. Every
 * callback is posted to the UI thread and skipped when null.
 */
package com.torbedor.iReader.read.task;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.push.UrlBuilder;

/**
 * @desc 读完一本书页请求
 */
public class ReadFinishFetcher {
	public interface RecommendCallback {
		void onSuccess(QuitPageData data);
		void onFail();
	}
	public interface GoldDrawCallback {
		void onSuccess(GoldDrawData data);
		void onFail();
	}

	public void queryRecommendBooks(String topId, String bookSource, final RecommendCallback recommendCallback) {
		HttpChannel httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int httpMsgType, Object httpMsgData) {
				switch (httpMsgType) {
					case 0: // 请求异常
						notifyFail(recommendCallback);
						break;
					case 5: // 请求返回数据
						try {
							String s = String.valueOf(httpMsgData);
							JSONObject jsonObject = new JSONObject(s);
							// A missing code reads as -1 and fails.
							int code = jsonObject.optInt("code", -1);
							if (code == 0) {
								String body = jsonObject.optString("body");
								QuitPageData quitPageData = JSON.parseObject(body, QuitPageData.class);
								if (quitPageData != null) {
									notifySuccess(recommendCallback, quitPageData);
								} else {
									notifyFail(recommendCallback);
								}
							} else {
								notifyFail(recommendCallback);
							}
						} catch (Exception ignored) {
							notifyFail(recommendCallback);
						}
						break;
				}
			}
		});

		Map<String, String> map = new HashMap<>();
		map.put("usr", PluginRely.getUserName()); // 账号ID
		map.put("bid", topId);
		// bid is in the map before addSignParam runs, while bookSource is added after it.
		PluginRely.addSignParam(map);
		map.put("bookSource", bookSource);

		// The A/B switch picks how many books to ask for: 3 with the new style, otherwise 9.
		if (ABTestUtil.isTfReadQuitNew()) { //新样式，展示三本
			map.put("size", "3");
		}else {
			map.put("size", "9");
		}

		String params = UrlBuilder.buildQuery(map, "usr");
		String url = URL.URL_QUERY_FINISH_READ_RC_BOOKS + params;
		url = PluginRely.appendURLParam(url);
		// The listener is attached before getUrlString, so it is in place when events arrive.
		httpChannel.getUrlString(url);
	}

	/**
	 * 查询阅读金唤起页信息
	 */
	public void queryGoldDrawInfo(final GoldDrawCallback drawCallback) {
		HttpChannel httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int httpMsgType, Object httpMsgData) {
				switch (httpMsgType) {
					case 0: // 请求异常
						notifyGoldFail(drawCallback);
						break;
					case 5: // 请求返回数据
						try {
							String s = String.valueOf(httpMsgData);
							JSONObject jsonObject = new JSONObject(s);
							int code = jsonObject.optInt("code", -1);
							if (code == 0) {
								String body = jsonObject.optString("body");
								GoldDrawData goldDrawData = JSON.parseObject(body, GoldDrawData.class);
								if (goldDrawData != null) {
									notifyGoldSuccess(drawCallback, goldDrawData);
								} else {
									notifyGoldFail(drawCallback);
								}
							} else {
								notifyGoldFail(drawCallback);
							}
						} catch (Exception ignored) {
							notifyGoldFail(drawCallback);
						}
						break;
				}
			}
		});

		// Only the user name and sign parameters go into this query.
		Map<String, String> postMap = new HashMap<>();
		postMap.put("usr", PluginRely.getUserName());
		PluginRely.addSignParam(postMap);
		String params = UrlBuilder.buildQuery(postMap, "usr");

		String url = URL.URL_QUERY_GOLD_DRAW_INFO + params;
		url = PluginRely.appendURLParam(url);
		httpChannel.getUrlString(url);
	}

	/**
	 * The four notify methods differ only in callback type and argument, and each checks for null
	 * on the UI thread.
	 */
	private void notifyFail(final RecommendCallback recommendCallback) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (recommendCallback != null) {
					recommendCallback.onFail();
				}
			}
		});
	}

	private void notifyGoldFail(final GoldDrawCallback drawCallback) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (drawCallback != null) {
					drawCallback.onFail();
				}
			}
		});
	}

	private void notifySuccess(final RecommendCallback recommendCallback, @NonNull final QuitPageData data) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (recommendCallback != null) {
					recommendCallback.onSuccess(data);
				}
			}
		});
	}

	private void notifyGoldSuccess(final GoldDrawCallback drawCallback, @NonNull final GoldDrawData drawData) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (drawCallback != null) {
					drawCallback.onSuccess(drawData);
				}
			}
		});
	}
}
