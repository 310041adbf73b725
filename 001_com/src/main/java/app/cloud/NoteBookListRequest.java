/*
 * Fetches the list of books that have cloud notes and hands them to the callback sorted by
 * CloudBookHelper.noteLastUpdateComparator. execute registers the channel listener and then
 * requests this.data with no body; a state-6 reply is decoded and parsed into NoteBook objects.
 */
package app.cloud;

import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class NoteBookListRequest extends CloudRequest {

	public NoteBookListRequest(String key, String user, String imei) {
		super(key, user, imei);
	}

	private void parseNoteBooks(byte[] bytes) {
		try {
			bytes = ApkUtil.decode(bytes);
			String res = new String(bytes,"UTF-8");
			JSONObject jsonObj = new JSONObject(res);
			String status = jsonObj.optString("status", "");
			// A status other than "0" ends without any callback, and a parse exception is only
			// printed.
			if (status.equals("0")) {
				JSONArray jsonResult = jsonObj.optJSONArray("res");
				// A missing res array counts as zero books, so onFinish gets an empty list.
				int bookCount = jsonResult == null ? 0 : jsonResult.length();
				ArrayList noteBookList = new ArrayList();
				for (int i = 0; i < bookCount; i++) {
					JSONObject objResult = jsonResult.getJSONObject(i);
					NoteBook noteBook = new NoteBook();
					noteBook.parser(objResult);
					// 笔记总的条数是0，则不需要显示此书笔记
					if (noteBook.mTotalNoteNum == 0) {
						continue;
					}
					noteBookList.add(noteBook);
				}
				// Lists of 0 or 1 entries are passed on unsorted.
				if (noteBookList.size() > 1) {
					Collections.sort(noteBookList, CloudBookHelper.noteLastUpdateComparator());
				}
				if (callback != null)
					callback.onFinish(noteBookList);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Behaves the same as the parent's notifyError.
	 */
	@Override
	protected void notifyError(int state) {
		if (callback != null)
			callback.onError(state);
	}

	@Override
	protected void execute() {
		channel.setOnHttpEventListener(new OnHttpEventListener() {

			@Override
			public void onHttpEvent(AbsHttpChannel channel, int netState, Object data) {
				// 0 表示请求失败，6 表示收到返回数据
				switch (netState) {
				case 0:
					notifyError(netState);
					break;
				case 6:
					parseNoteBooks((byte[]) data);
					break;
				default:
					break;
				}

			}

		});
		channel.getUrlByteArray(this.data);
	}

}
