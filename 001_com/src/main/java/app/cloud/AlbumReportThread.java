/*
 * Adds the albums the user selected that are not yet on the shelf, one VoiceCache insert per
 * album, on a background thread and inside one database transaction, and reports progress through
 * the listener's status codes. Calling cancel from another thread stops the loop before its next
 * album.
 */
package app.cloud;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.Album;
import app.voice.cache.VoiceCache;

import java.util.HashMap;
import java.util.List;

public class AlbumReportThread extends Thread {
	protected List<Album> albums;
	private CloudFragment.OnDownloadStatusListener listener;
	private boolean cancelled = false;

	public AlbumReportThread(CloudFragment.OnDownloadStatusListener listener, List<Album> albums) {

		this.listener = listener;
		this.albums = albums;
		cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		super.run();
		// 状态：0 开始，1 取消，2 完成
		if (listener != null) {
			listener.onStatusChanged(0);
		}
		try {
			DBAdapter.getInstance().beginTransaction();// 开启事务
			int albumSize = albums == null ? 0 : albums.size();
			for (int i = 0; i < albumSize; i++) {
				// Cancelling returns from inside the try, so the finally block ends the
				// transaction without setTransactionSuccessful having been called, and status 2 is
				// not sent.
				if (cancelled) {
					if (listener != null) {
						listener.onStatusChanged(1);
					}
					return;
				}
				Album album = albums.get(i);
				if (album.mSelect && !album.mIsInBookShelf) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("albumId", String.valueOf(album.id));
					map.put("albumName", album.name);
					map.put("player", album.author);
					VoiceCache.insertBookFromParams(album.type, map);
				}

			}

			DBAdapter.getInstance().setTransactionSuccessful();// 告诉数据库事务执行的状态
		} finally {
			DBAdapter.getInstance().endTransaction();// 关闭事务
		}
		if (listener != null) {
			listener.onStatusChanged(2);
		}
	}

}
