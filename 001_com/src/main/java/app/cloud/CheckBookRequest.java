/*
 * Posts a sync request for one book key with fixed digests for highlights, ideas and marks and no
 * note items, like BookKeyRequest. It keeps the parent's handleResponse, which merges a reply
 * through BookDataSyncer with an empty restoreMap.
 */
package app.cloud;

import com.torbedor.iReader.cloud3.vo.BookSyncState;
import com.torbedor.iReader.cloud3.vo.CloudSyncRequest;
import com.torbedor.iReader.tools.StringUtil;

import java.util.LinkedHashMap;

public class CheckBookRequest extends CloudRequest {
	private String bookKey;

	protected CheckBookRequest(String bookKey, String key, String user, String imei) {
		super(key, user, imei);
		this.bookKey = bookKey;
	}

	@Override
	protected void execute() {
		// An empty key returns without posting or calling any callback, and an exception while
		// building the request is dropped as well.
		if (StringUtil.isEmpty(bookKey))
			return;
		restoreMap = new LinkedHashMap<String, BookSyncState>();
		try {
			CloudSyncRequest syncRequest = new CloudSyncRequest();
			syncRequest.usr = this.url;
			syncRequest.rgt = this.token;
			CloudSyncRequest.BookSyncInfo bookInfo = new CloudSyncRequest.BookSyncInfo();
			bookInfo.bookKey = bookKey;
			bookInfo.highlightsMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			bookInfo.ideasMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			bookInfo.marksMd5 = "670b14728ad9902aecba32e22fa4f6bd";
			syncRequest.bookInfo = bookInfo;
			postRequest(syncRequest.getJSONObject().toString());
		} catch (Exception ex) {

		}
	}

}
