/*
 * Asks the cloud service for the stored notes of one book, identified by bookKey, and passes the
 * decoded reply text back unparsed. execute builds the sync request and posts it through the
 * inherited postRequest, whose listener sends replies to the handleResponse override here.
 */
package app.cloud;

import com.torbedor.iReader.cloud3.vo.BookSyncState;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.cloud3.vo.CloudSyncRequest;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ApkUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BookKeyRequest extends CloudRequest {
	
	private String bookKey;

	public BookKeyRequest(String bookKey, String key, String user, String imei) {
		super(key, user, imei);
		this.bookKey = bookKey;
	}

	@Override
	protected void execute() {
		// An empty key sends nothing and calls no callback.
		if (StringUtil.isEmpty(bookKey))
			return;
		restoreMap = new LinkedHashMap<String, BookSyncState>();
		try {
			CloudSyncRequest syncRequest = new CloudSyncRequest();
			syncRequest.usr = this.url;
			syncRequest.rgt = this.token;
			CloudSyncRequest.BookSyncInfo bookInfo = new CloudSyncRequest.BookSyncInfo();
			bookInfo.bookKey = bookKey;
			// All three digests carry one fixed value, and no note items are attached, unlike the
			// parent's execute.
			bookInfo.highlightsMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			bookInfo.ideasMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			bookInfo.marksMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			syncRequest.bookInfo = bookInfo;
			postRequest(syncRequest.getJSONObject().toString());
		} catch (Exception ex) {
			notifyError(0);
		}
	}
	
	@Override
	public void setCallback(CloudNoteBookCallback callback) {
		super.setCallback(callback);
	}

	@Override
	protected void handleResponse(Object data) {
		if (!isValid())
			return;
		byte[] bytes = (byte[]) data;
		bytes = ApkUtil.decode(bytes);
		try {

			// The whole decoded reply goes to onFinish as the single element of the list.
			ArrayList books = new ArrayList();
			books.add(new String(bytes,"UTF-8"));
			if (this.callback != null)
				this.callback.onFinish(books);
		} catch (Exception ex) {
			notifyError(0);
		}
	}

}
