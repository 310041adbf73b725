/*
 * Sends a delete request for cloud notes, either for one book together with a list of unique
 * checks, or for several books. The constructor chosen decides the mode: the single form sets
 * bookId and uniqueChecks, and the multi form sets bookIds2 and clears the other two. execute
 * picks a body builder from those fields, builds the JSON by hand, encodes it with ApkUtil and
 * posts it. parseDeleteResult turns the reply's status into onFinish or onError.
 */
package app.cloud;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <p>
 * 说明：删除云端笔记,若调用云端笔记删除单本或多本书，不能同时传值，若传 bookIds2，则 bookId 设置空；
 * </p>
 */
class DeleteCloudBooks extends CloudTask {

	/**
	 * Written as a bare number into every item of delItems.
	 */
	private int type;
	/**
	 * 单本书笔记删除时 设置 bookid，多本时 设置为空
	 */
	private String bookId;
	/**
	 * 若不为空 ，不删除一本书，而是删除 唯一标识为 uniqueChecks 的笔记
	 */
	private ArrayList<String> uniqueChecks;
	private ArrayList<String> bookIds2;// 试用于多本书，若为单本书，请设置为empty bookIds

	protected DeleteCloudBooks(int type, String bookId, ArrayList<String> uniqueChecks, String userId, String imei,
			String rigist) {
		super(null, userId, imei, rigist);
		this.uniqueChecks = uniqueChecks;

		this.type = type;
		this.bookId = bookId;
		this.bookIds2 = null;
	}

	/**
	 * 构造函数 删除多本书笔记
	 * 
	 * @param bookIds2   多本书的 bookid
	 * @param userId  用户id
	 * @param imei       imei
	 */
	protected DeleteCloudBooks(int type, ArrayList<String> bookIds2, String userId, String imei, String rigist) {
		super(null, userId, imei, rigist);
		this.type = type;
		this.bookIds2 = bookIds2;
		this.bookId = "";
		this.uniqueChecks = null;
	}

	/**
	 * Status "0" gives onFinish(null) and any other status gives onError(0); a body that fails to
	 * parse reaches neither.
	 */
	private void parseDeleteResult(byte[] bytes) {
		try {
			// 成功返回，通知外部
			String res = new String(bytes, "UTF-8");
			JSONObject jsonObj = new JSONObject(res);
			String status = jsonObj.optString("status", "");
			String msg = jsonObj.optString("msg", "");
			if (status.equals("0")) {
				if (callback != null)
					callback.onFinish(null);
			} else {
				if (callback != null)
					callback.onError(0);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 构造单本书笔记删除
	 */
	private String buildSingleBody(String bookId) {
		String bookItemStr = buildBookItem(bookId);

		return wrapRequest(bookItemStr);
	}

	/**
	 * Builds {"usr":"<url>","rgt":"<token>","delItems":[<items>]}, placing the items string
	 * between the brackets unchanged.
	 */
	private String wrapRequest(String bookItemStr) {
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		builder.append("\"");
		builder.append("usr");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(this.url);
		builder.append("\",");

		builder.append("\"");
		builder.append("rgt");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(token);
		builder.append("\",");

		builder.append("\"");
		builder.append("delItems");
		builder.append("\"");
		builder.append(":");
		builder.append('[');
		builder.append(bookItemStr);
		builder.append(']');
		builder.append('}');
		return builder.toString();
	}

	/**
	 * 构造多本书笔记删除
	 */
	private String buildMultiBody() {
		StringBuilder bookItemsStr = new StringBuilder();

		int bookSize = bookIds2 == null ? 0 : bookIds2.size();
		// Commas go only between items, so ids ["a","b"] with type 1 give
		// {"type":1,"bookid":"a","uniquecheks":[...]},{"type":1,"bookid":"b","uniquecheks":[...]}.
		for (int i = 0; i < bookSize; i++) {
			bookItemsStr.append(buildBookItem(bookIds2.get(i)));
			if (i < bookSize - 1) {
				bookItemsStr.append(',');
			}
		}
		return wrapRequest(bookItemsStr.toString());
	}

	private String buildBookItem(String bookId) {
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		builder.append("\"");
		builder.append("type");
		builder.append("\"");
		builder.append(":");
		builder.append(type);
		builder.append(',');

		builder.append("\"");
		builder.append("bookid");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(bookId);
		builder.append("\"");
		builder.append(',');

		builder.append("\"");
		builder.append("uniquecheks");
		builder.append("\"");
		builder.append(":");
		// Every item, in both modes, gets the same uniquecheks array; in the multi form
		// uniqueChecks is null, so it is [].
		builder.append(buildUniqueChecks());
		builder.append('}');
		return builder.toString();
	}

	private String buildUniqueChecks() {

		StringBuilder builder = new StringBuilder();
		// A null or empty list yields [], and ["x","y"] yields ["x","y"].
		int bookSize = uniqueChecks == null ? 0 : uniqueChecks.size();
		builder.append('[');
		for (int i = 0; i < bookSize; i++) {
			builder.append("\"");
			builder.append(uniqueChecks.get(i));
			builder.append("\"");
			if (i < bookSize - 1) {
				builder.append(',');
			}
		}
		builder.append(']');
		return builder.toString();

	}

	@Override
	protected void execute() {
		String request = "";
		int bookSize = bookIds2 == null ? 0 : bookIds2.size();
		// Exactly one source must be set: a bookId together with a non-empty bookIds2, or neither
		// of them, leaves request empty and returns without any callback.
		if (!StringUtil.isEmpty(bookId) && bookSize == 0) {// 删除单本书
			request = buildSingleBody(bookId);
		} else if (StringUtil.isEmpty(bookId) && bookSize != 0) {// 删除多本书
			request = buildMultiBody();
		}
		LOG.I("Cloud", "Delete:" + request);
		if (StringUtil.isEmpty(request)) {
			return;
		}
		try {
			byte[] bytes = request.getBytes("UTF-8");
			byte[] data = ApkUtil.encode(bytes);
			// Only state 0, reported to onError, and state 6, parsed as the delete result, are
			// acted on; other states are ignored.
			channel.setOnHttpEventListener(new OnHttpEventListener() {

				@Override
				public void onHttpEvent(AbsHttpChannel channel, int netState, Object data) {
					// 0 表示请求失败，6 表示收到返回数据
					switch (netState) {
					case 0:
						if (callback != null)
							callback.onError(netState);
						break;
					case 6:
						parseDeleteResult((byte[]) data);
						break;
					default:
						break;
					}
				}
			});
			channel.getUrlByteArray(this.data, data);
		} catch (Exception ex) {

		}
	}

}
