/*
 * Reports the stored add-to-bookshelf task id to the gold report endpoint. It does nothing when no
 * id is saved or the network is disabled. The request is fire-and-forget: the response callback is
 * empty and any exception is only logged.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;

import java.util.HashMap;
import java.util.Map;

import app.push.UrlBuilder;

/**
 * 加入书架任务上传工具
 */
public class AddBookShelfTaskReporter {

	public static final String REPORT_TAG = "AddBkTaskReport";

	/**
	 * 上传加入书架任务
	 */
	public static void reportAddBookShelfTask() {
		String taskId = SPHelperTemp.getInstance().getString("addBookShelf_Task_id", "");
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		if (NetUtil2.isNetworkDisabled()) {
			return;
		}

		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("usr", Account.getInstance().getUserName());
		requestMap.put("task_type", String.valueOf(14));
		try {
			requestMap.put("id", taskId);
			// The map is signed against the base URL with common parameters. It is then turned
			// into a query appended to that URL, and appendURLParam runs again on the result.
			String url = PluginRely.appendURLParam(URL.URL_GOLD_REPORT);
			BaseAccountHandler.signWithUrl(url, requestMap);
			String query = UrlBuilder.buildQuery(requestMap, "usr");
			url += "&" + query;
			url = PluginRely.appendURLParam(url);
			PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
				@Override
				public void onHttpEvent(int nCallbackID, Object objHttp, Object... objArg) {
				}
			}, null);
		} catch (Exception e) {
			LOG.e(e);
		}

	}

}
