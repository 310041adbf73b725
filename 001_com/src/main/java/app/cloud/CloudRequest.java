/*
 * Base cloud task that sends one JSON sync request encoded with ApkUtil and turns the reply into
 * book data for a CloudNoteBookCallback. execute loads the local note state saved under timestamp,
 * attaches its highlights, ideas and marks with an MD5 of each list, and stores the state in
 * restoreMap before posting. postRequest registers the channel listener and then sends; replies
 * reach handleResponse, which reads restoreMap, so execute must fill it first.
 */
package app.cloud;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.cloud3.vo.BookSyncState;
import com.torbedor.iReader.cloud3.vo.CloudSyncRequest;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

class CloudRequest extends CloudTask {

	/**
	 * Local sync states keyed by book key, recreated on every execute and handed to BookDataSyncer
	 * when the reply arrives.
	 */
	protected LinkedHashMap<String, BookSyncState> restoreMap;
	private core coreEngine;
	public long timestamp;

	protected CloudRequest(String key, String user, String imei) {
		super(null, user, imei, key);
	}

	/**
	 * The shorter constructor leaves coreEngine null and timestamp 0 unless the public field is
	 * set later.
	 */
	protected CloudRequest(core coreEngine, long timestamp, String key, String user, String imei) {
		super(null, user, imei, key);
		this.timestamp = timestamp;
		this.coreEngine = coreEngine;
	}

	@Override
	protected void execute() {
		restoreMap = new LinkedHashMap<String, BookSyncState>();
		try {
			CloudSyncRequest syncRequest = new CloudSyncRequest();
			syncRequest.usr = this.url;
			syncRequest.rgt = this.token;
			BookSyncState localBook = new BookSyncState(timestamp);
			// When nothing loads, the request still goes out with bookInfo unset and restoreMap
			// empty.
			if (localBook.load()) {
				CloudSyncRequest.BookSyncInfo bookInfo = new CloudSyncRequest.BookSyncInfo();
				bookInfo.bookKey = String.valueOf(localBook.bookKey);
				bookInfo.highlights = localBook.getHighLightItems();
				bookInfo.ideas = localBook.getIdeaItems();
				bookInfo.marks = localBook.getMarkItems();
				bookInfo.highlightsMd5 = MD5.getMD5(bookInfo.toJson(bookInfo.highlights).toString());
				bookInfo.ideasMd5 = MD5.getMD5(bookInfo.toJson(bookInfo.ideas).toString());
				bookInfo.marksMd5 = MD5.getMD5(bookInfo.toJson(bookInfo.marks).toString());
				syncRequest.bookInfo = bookInfo;
				restoreMap.put(localBook.bookKey, localBook);
			}
			LOG.I("Cloud", "Restore:" + syncRequest.getJSONObject().toString());
			postRequest(syncRequest.getJSONObject().toString());
		} catch (Exception ex) {

		}
	}

	protected void notifyError(int state) {
		if (callback != null) {
			callback.onError(state);
		}
	}

	protected void handleResponse(Object data) {
		if (!isValid())
			return;
		byte[] bytes = (byte[]) data;
		bytes = ApkUtil.decode(bytes);
		try {
			String info = new String(bytes,"UTF-8");
			if (PluginRely.isDebuggable()) {
				LOG.D("handleAlertCloudSys", "服务端请求结果：" + info);
			}
			JSONObject jsonObj = new JSONObject(info);
			String status = jsonObj.optString("status", "");
			// A status other than "0", or a reply without res.bookbase, ends in notifyError(0); a
			// parse exception is only printed and reaches no callback.
			if (status.equals("0")) {

				ArrayList books = new ArrayList();
				
				JSONObject bookCloud = jsonObj.optJSONObject("res");
				// fromType "ebk" is passed on as a flag; a missing fromType counts as false.
				boolean ebkSource= "ebk".equals(jsonObj.optString("fromType"));

				if (bookCloud != null && bookCloud.optJSONObject("bookbase") != null) {
					BookDataSyncer syncer = new BookDataSyncer();
					syncer.applyCloudData(this.restoreMap, bookCloud,ebkSource,coreEngine);
					books.add(syncer.bookData);
					if (this.callback != null)
						this.callback.onFinish(books);
				} else {
					notifyError(0);
				}

			} else {
				notifyError(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void postRequest(String request) {
		if (StringUtil.isEmpty(request)) {
			return;
		}
		try {
			byte[] bytes = request.getBytes("UTF-8");
			byte[] data = ApkUtil.encode(bytes);
			// The listener is set before getUrlByteArray so the reply is routed to it; states 5
			// and 6 share one path into handleResponse, state 0 goes to onError, and any other
			// state is ignored.
			this.channel.setOnHttpEventListener(new OnHttpEventListener() {

				@Override
				public void onHttpEvent(AbsHttpChannel channel, int netState, Object data) {
					// 0 表示请求失败，5 和 6 表示收到返回数据
					switch (netState) {
					case 0:
						if (callback != null) {
							callback.onError(netState);
						}
						break;
					case 5:

					case 6:
						handleResponse(data);
						break;

					}

				}
			});
			this.channel.getUrlByteArray(this.data, data);
		} catch (Exception ex) {

		}
	}
}
