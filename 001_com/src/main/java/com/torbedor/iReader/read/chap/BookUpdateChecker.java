/*
 * Checks the bookshelf for new chapters and records them in the book database. checkOnlineUpdates
 * first starts a MagazineUpdateChecker for magazine items. It then builds a query string of up to
 * 50 book ids, split into reader books, ting books (type 26) and albums (type 27), and posts it
 * UTF-8 encoded to the chapter update URL. The response is compared against locally known chapter
 * counts, and new counts and finished status are written back. The outcome goes out as APP message
 * 116: the number of books newly flagged, or -1 when there is nothing to send, encoding fails or
 * the request fails.
 */
package com.torbedor.iReader.read.chap;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.idea.DefaultJsonListener;
import com.torbedor.iReader.idea.IdeaResponse;
import com.torbedor.iReader.idea.JsonHttpChannel;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.voice.cache.VoiceCache;

public class BookUpdateChecker {

	private static BookUpdateChecker instance;
	/**
	 * When false, type 26 rows are left out of the query and no tingBookIds parameter is sent.
	 */
	private boolean includeTing = true;
	/**
	 * Keyed by book id and touched only through the synchronized accessors below; the update check
	 * itself never reads it.
	 */
	private LinkedHashMap<Integer, String> cache = new LinkedHashMap<Integer, String>();

	/**
	 * Filled while building the parameters and read when applying reader updates, so the lookup in
	 * applyReaderUpdates depends on buildBookIdParams having run first.
	 */
	private ArrayList<String> freeBookIds = new ArrayList<String>();

	private BookUpdateChecker() {

	}

	/**
	 * Builds the request string from the local book table. For example, reader row 11, ting row 12
	 * and album row 13 give "bookIds=11&tingBookIds=12&albumIds=13".
	 */
	private String buildBookIdParams() {
		int checkCount = 0;
		int maxCheckCount = 50;

		StringBuilder bookIdParams = new StringBuilder();
		StringBuilder tingIdParams = new StringBuilder();
		StringBuilder albumIds = new StringBuilder();

		try {
			// Rows come newest-read first, so when more than 50 match, the most recently read
			// books fill the cap.
			String cmd = "type == \"10\" or type == \"24\" or downtotalsize == \"4369\""
					+ (includeTing ? " or type=26" : "") + " or " + "type" + "=" + 27;

			Cursor c = DBAdapter.getInstance().queryBooks(cmd, "readlasttime desc", null);

			int bookType = 0;
			while (c.moveToNext()) {
				String bookId = c.getString(c.getColumnIndex("bookid"));
				int bookStatus = c.getInt(c.getColumnIndex("bookstatus"));
				bookType = c.getInt(c.getColumnIndex("type"));
				int downtotalSize = c.getInt(c.getColumnIndex("downtotalsize"));
				if (!TextUtils.isEmpty(bookId)) {
					// This runs before the cap and status check, so cartoon rows are recorded even
					// when they are not sent.
					if (CartoonHelper.isCartoon(downtotalSize)) {
						freeBookIds.add(bookId);
					}
					// Rows past the cap or with bookstatus 1 are skipped; only rows that are sent
					// advance checkCount.
					if (checkCount >= maxCheckCount || bookStatus == 1) {
						continue;
					}
					if (bookType == 26) {
						if (includeTing) {
							tingIdParams.append(bookId + ',');
						}

					} else if (bookType == 27) {
						albumIds.append(bookId + ',');

					} else {
						bookIdParams.append(bookId + ',');
					}

					checkCount++;
				}
			}
			c.close();
			// Each id was appended with a trailing comma, so the last comma is dropped.
			if (!TextUtils.isEmpty(bookIdParams)) {
				bookIdParams.deleteCharAt(bookIdParams.length() - 1);
			}

			if (!TextUtils.isEmpty(tingIdParams)) {
				tingIdParams.deleteCharAt(tingIdParams.length() - 1);
			}

			if (!TextUtils.isEmpty(albumIds)) {
				albumIds.deleteCharAt(albumIds.length() - 1);
			}

			String bookIds = bookIdParams.toString();
			String tingBookIds = tingIdParams.toString();
			String albumids = albumIds.toString();
			// With no ids at all the method returns empty, and checkOnlineUpdates then reports -1
			// without a network call.
			if (TextUtils.isEmpty(bookIds) && TextUtils.isEmpty(tingBookIds) && TextUtils.isEmpty(albumIds)) {
				return "";
			}
			StringBuilder tempSb = new StringBuilder();

			if (!TextUtils.isEmpty(bookIds)) {
				tempSb.append("bookIds");
				tempSb.append("=");
				tempSb.append(bookIds);
			}
			if (!TextUtils.isEmpty(tingBookIds)) {
				tempSb.append("&");
				tempSb.append("tingBookIds");
				tempSb.append("=");
				tempSb.append(tingBookIds);
			}
			if (!TextUtils.isEmpty(albumids)) {
				tempSb.append("&");
				tempSb.append("albumIds");
				tempSb.append("=");
				tempSb.append(albumids);
			}

			bookIdParams = tempSb;

		} catch (Throwable e) {
			LOG.E("", e.toString());
		}

		return bookIdParams.toString();
	}

	/**
	 * Applies the "readingGroup" array. An album counts only when the server issueCount exceeds
	 * the VoiceCache count and that count is non-zero. For example, cached 10, server 12 and
	 * mNewChapCount 0 store 12 and add one. A book already flagged is rewritten but not counted
	 * again. Here the finished status is saved only alongside a count increase.
	 */
	private int applyAlbumUpdates(JSONObject response) {
		int updateCount = 0;
		try {

			JSONArray albumArray = response.getJSONArray("readingGroup");
			int albumCount = (albumArray == null) ? 0 : albumArray.length();

			JSONObject j;
			int albumId, chapterCnt;

			int curChapCount;
			for (int i = 0; i < albumCount; i++) {

				j = (JSONObject) albumArray.get(i);
				if (j.has("albumId") && j.has("issueCount")) {
					chapterCnt = j.getInt("issueCount");
					albumId = j.getInt("albumId");

					String completeState = j.optString("completeState");
					int bookOverStatus = completeState != null && completeState.equals("Y") ? 1
							: 0;

					curChapCount = VoiceCache.getChapterCount(27, albumId);
					if (chapterCnt > curChapCount && curChapCount != 0) {
						BookItem bookItem = DBAdapter.getInstance().queryBookID(albumId, 27);
						if (bookItem == null) {
							continue;
						}
						if (bookItem.mNewChapCount == 0) {
							updateCount++;
						}

						bookItem.mNewChapCount = chapterCnt;
						bookItem.mTotalChapCount = chapterCnt;
						bookItem.mBookOverStatus = bookOverStatus;

						if (PluginRely.isDebuggable()) {
							LOG.D("checkOnlineBookUpdate", "请求结果处理--大咖--书名：" + bookItem.mName + "--bookId:" + bookItem.mBookID + "--是否完结：" + bookItem.mBookOverStatus + "--是否有更新：" + bookItem.mNewChapCount);
						}

						DBAdapter.getInstance().updateBook(bookItem);

					}
				}
			}
		} catch (Throwable e) {
			LOG.E("", e.toString());
			return 0;
		}
		return updateCount;
	}

	/**
	 * Same comparison as for albums, against the VoiceCache count for type 26. A finished book is
	 * saved even without new chapters, so its over status is refreshed.
	 */
	private int applyTingUpdates(JSONObject response) {
		int updateCount = 0;
		try {

			JSONArray tingArray = response.getJSONArray("ting");
			int tingCount = (tingArray == null) ? 0 : tingArray.length();

			JSONObject j;
			int bookId, chapterCnt;

			boolean shouldUpdate;
			boolean isFinished;
			int curChapCount;
			for (int i = 0; i < tingCount; i++) {

				j = (JSONObject) tingArray.get(i);
				if (j.has("bookId") && j.has("chapterCnt")) {
					chapterCnt = j.getInt("chapterCnt");
					bookId = j.getInt("bookId");

					String completeState = j.optString("completeState");
					isFinished = (completeState != null && completeState.equals("Y"));
					curChapCount = VoiceCache.getChapterCount(26, bookId);

					shouldUpdate = (chapterCnt > curChapCount && curChapCount != 0);

					// Nothing to store: no higher count and not finished.
					if (!shouldUpdate && !isFinished) {
						continue;
					}

					BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
					if (bookItem == null) {
						continue;
					}

					if (shouldUpdate) {
						if (bookItem.mNewChapCount == 0) {
							updateCount++;
						}

						bookItem.mTotalChapCount = chapterCnt;
						bookItem.mNewChapCount = chapterCnt;
					}
					bookItem.mBookOverStatus = isFinished ? 1 : 0;

					if (PluginRely.isDebuggable()) {
						LOG.D("checkOnlineBookUpdate", "请求结果处理--听书--书名：" + bookItem.mName + "--bookId:" + bookItem.mBookID + "--是否完结：" + bookItem.mBookOverStatus + "--是否有更新：" + bookItem.mNewChapCount);
					}

					DBAdapter.getInstance().updateBook(bookItem);

				}

			}
		} catch (Throwable e) {
			LOG.E("", e.toString());
			return 0;
		}
		return updateCount;
	}

	/**
	 * Runs separately from the main request; its results are not part of message 116. The provider
	 * receives the maxNum that MagazineUpdateChecker reads from its saved configuration.
	 */
	private void checkMagazineUpdates() {
		new MagazineUpdateChecker().start(new UpdateItemProvider() {
			
			@Override
			public ArrayList<BookUpdateItem> getUpdateItems(int maxNum) {
				return DBAdapter.getInstance().queryMagazineUpdateBook(maxNum);
			}
		});
	}

	/**
	 * Applies the "reader" array. The local count comes from CartoonHelper for cartoon ids and
	 * from the stored chapter list otherwise. When no list exists, getChapterCount gives
	 * Integer.MAX_VALUE, so shouldUpdate stays false and only the finished status can be saved.
	 */
	private int applyReaderUpdates(JSONObject response) {
		int updateCount = 0;
		try {
			JSONArray readerArray = response.getJSONArray("reader");
			int readerCount = (readerArray == null) ? 0 : readerArray.length();

			JSONObject j;
			int bookId, chapterCnt;

			boolean shouldUpdate;
			boolean isFinished;
			int curChapCount;
			for (int i = 0; i < readerCount; i++) {

				j = (JSONObject) readerArray.get(i);
				if (j.has("bookId") && j.has("chapterCnt")) {
					chapterCnt = j.getInt("chapterCnt");
					bookId = j.getInt("bookId");
					String completeState = j.optString("completeState");
					isFinished = (completeState != null && completeState.equals("Y"));

					if (freeBookIds.contains(String.valueOf(bookId))) {
						curChapCount = CartoonHelper.getChapterCount(String.valueOf(bookId));
					} else {
						curChapCount = getChapterCount(bookId);
					}
					shouldUpdate = (chapterCnt > curChapCount && curChapCount != 0);

					if (!shouldUpdate && !isFinished) {
						continue;
					}

					BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
					if (bookItem == null) {
						continue;
					}

					if (shouldUpdate) {
						if (bookItem.mNewChapCount == 0) {
							updateCount++;
						}

						bookItem.mTotalChapCount = chapterCnt;
						bookItem.mNewChapCount = chapterCnt;
					}

					bookItem.mBookOverStatus = isFinished ? 1 : 0;

					if (PluginRely.isDebuggable()) {
						LOG.D("checkOnlineBookUpdate", "请求结果处理--普通书--书名：" + bookItem.mName + "--bookId:" + bookItem.mBookID + "--是否完结：" + bookItem.mBookOverStatus + "--是否有更新：" + bookItem.mNewChapCount);
					}

					DBAdapter.getInstance().updateBook(bookItem);
					// Also mirrors the new-chapter count into SPCartoonStore under "bookKey" plus
					// the id.
					SPCartoonStore.getInstance().setInt("bookKey" + bookId, bookItem.mNewChapCount);
				}

			}
		} catch (Throwable e) {
			LOG.E("", e.toString());
			return 0;
		}

		return updateCount;
	}

	public static BookUpdateChecker getInstance() {
		// Lazily creates the single instance under the class lock.
		synchronized (BookUpdateChecker.class) {
			if (instance == null) {
				instance = new BookUpdateChecker();
			}
		}

		return instance;
	}

	/**
	 * Each apply method catches its own errors and returns 0 on failure, so the total stays
	 * non-negative. For example, 2 reader, 1 ting and 0 album updates send 3 with message 116. The
	 * bookshelf is notified after all three have written to the database.
	 */
	private void handleUpdateResponse(JSONObject response) {
		int readerUpdateCount = 0;
		int tingUpdateCount = 0;
		int albumUpdateCount = 0;

		try {

			readerUpdateCount = applyReaderUpdates(response);
			tingUpdateCount = applyTingUpdates(response);
			albumUpdateCount = applyAlbumUpdates(response);

			BookshelfManager.getInstance().notifyUpdate();
			APP.sendMessage(116,
					readerUpdateCount + tingUpdateCount + albumUpdateCount);
		} catch (Exception e) {
			APP.sendMessage(116, -1);
			e.printStackTrace();
		}

	}

	/**
	 * Counts "cp" elements in the chapter list file at PATH.getChapListPathName_New. A missing
	 * file or parse error yields Integer.MAX_VALUE, which no server count can exceed.
	 */
	private int getChapterCount(int bookId) {
		File file = new File(PATH.getChapListPathName_New(bookId));

		int count = 0;
		try {
			if (file.exists()) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser mSAXParser = factory.newSAXParser();
				XMLReader mXMLReader = mSAXParser.getXMLReader();
				// 不解析外部实体；解析器不支持这些特性时忽略
				try {
					mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				ChapterListHandler handler = new ChapterListHandler();
				mXMLReader.setContentHandler(handler);
				InputSource mInputSource = new InputSource(new FileInputStream(file));
				mXMLReader.parse(mInputSource);
				count = handler.chapterCount;
			} else {
				count = Integer.MAX_VALUE;
			}
		} catch (Exception e) {
			count = Integer.MAX_VALUE;
		}
		return count;
	}

	private void requestUpdates(String url, byte[] paramData) {
		JsonHttpChannel<JSONObject> channel = new JsonHttpChannel<JSONObject>() {
			@Override
			protected JSONObject parseBody(String body) throws JSONException {
				return new JSONObject(body);
			}

		};

		// The response is handled in transform rather than onSuccess, so the database writes
		// happen during the channel's transform step. onSuccess is left empty.
		channel.setListener(new DefaultJsonListener<JSONObject>() {
			@Override
			public IdeaResponse transform(IdeaResponse<JSONObject> response) {
				handleUpdateResponse(response.body);
				return super.transform(response);
			}

			@Override
			public void onSuccess(IdeaResponse<JSONObject> response) {
			}

			@Override
			public void onFail(int errorCode, String message) {
				APP.sendMessage(116, -1);
			}

		});

		channel.getUrlString(url, paramData);
	}

	/**
	 * The magazine check is started first and does not wait. The book check then reports -1 when
	 * no ids qualify.
	 */
	public void checkOnlineUpdates() {

		checkMagazineUpdates();

		String bookIdParam = buildBookIdParams();
		if (TextUtils.isEmpty(bookIdParam)) {
			APP.sendMessage(116, -1);
			return;
		}

		try {
			if (PluginRely.isDebuggable()) {
				LOG.D("checkOnlineBookUpdate", "检查的书籍ID：" + bookIdParam);
			}
			requestUpdates(URL.appendURLParam(URL.URL_CHAPTER_UPDATE), bookIdParam.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			APP.sendMessage(116, -1);
			e.printStackTrace();
		}
	}

	public synchronized String getCached(int bookId) {
		return cache.get(bookId);
	}

	public synchronized void putCached(int bookId, String value) {
		cache.put(bookId, value);
	}

	public synchronized void clearCache() {
		cache.clear();
	}

	public void setIncludeTing(boolean includeTing) {
		this.includeTing = includeTing;
	}

	/**
	 * Counts the chapter elements ("cp", as in EBK3_ChapterList_XML) of a stored chapter list.
	 */
	private static class ChapterListHandler extends org.xml.sax.helpers.DefaultHandler {
		int chapterCount;

		@Override
		public void startDocument() {
			// Reset per document so a count never carries over between parses.
			chapterCount = 0;
		}

		@Override
		public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
			// Falls back to qName because localName can be empty when the parser is not
			// namespace-aware.
			String name = localName == null || localName.length() == 0 ? qName : localName;
			if ("cp".equals(name)) {
				chapterCount++;
			}
		}
	}
}
