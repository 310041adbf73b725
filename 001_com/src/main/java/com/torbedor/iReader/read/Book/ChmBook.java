/*
 * Serves a CHM book to a WebView through a local HTTP server and tracks the reader's place by the
 * page URL. Opening runs prepareChm, which loads the archive and builds the chapter tree, and then
 * posts the start URL with the saved scroll offsets. Each HTTP request comes back through
 * writeStream, which streams the archive entry and puts the scroll script tag in front of every
 * HTML page. Bookmarks, the current chapter and saved progress all convert the WebView's URL to a
 * path relative to the archive with toRelativePath before use.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Core.Class.WebReadPosition;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.HttpServer;

import app.chm.ChmChapterItem;
import app.chm.ChmDirEntry;
import app.chm.ChmFile;
import app.chm.ChmTocParser;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ChmBook extends BaseHtmlBook {
	/**
	 * Auto-scroll script that writeStream serves when the page requests /ZHANGYUEscroll.js; it is
	 * encoded in the book's encoding.
	 */
	private static String scrollScript = "var currentpos, timer; \r\n function initialize() {\r\n timer = setInterval(\"scrollwindow()\", 60); }\r\n"
			+ "  function sc() {\r\n clearInterval(timer);\r\n }\r\n"
			+ "  function scrollwindow() {\r\n  window.scrollBy(0, 1);\r\n   }\r\n";
	/**
	 * Prepended to every HTML entry so that each page loads the scroll script above.
	 */
	private static String scrollScriptTag = "<script src='ZHANGYUEscroll.js'></script>";
	public ChmTocParser chapterIndex = new ChmTocParser();
	public ChmFile chmParser = new ChmFile();

	ChmDirEntry lastEntry;
	String readPosition;
	boolean cacheReady;

	protected ChmBook(String filepath) {
		super(filepath);
		mBookItem.mType = 3;
		// Registers this book as the stream behind the shared server; buildUrl only produces
		// server URLs while that server is started.
		HttpServer.getInstance().start(this, 0);
	}

	@Override
	public void prepareChm() throws IOException {
		String path = PATH.getHHCFilePathName(mBookItem.mFile);

		chmParser.init(mBookItem.mFile, PATH.getCacheDir());

		if(!chmParser.isCancelled()){
			if(!chmParser.load(false)){
				throw new IOException("Read Fail");
            }
		}
		if (mBookItem.mCharset == null)
			mBookItem.mCharset = chmParser.getEncoding();
		if (chmParser.hasHome())
			cacheReady = chmParser.extractHome(path);

		if (chmParser.hasHome() && cacheReady) {
			chapterIndex.loadToc(path, chmParser.getEncoding());
		} else // generate tocTree by ourself
			chmParser.listChapters(chapterIndex.getItems());

	}

	@Override
	public ArrayList<ChapterItem> loadChapters(boolean reset) {
		// The reset flag is ignored; the list is the one filled by prepareChm.
		return chapterIndex.getItems();
	}

	/**
	 * A null path counts as remote, so every caller stops early on a page that has no URL.
	 */
	private boolean isRemoteUrl(String url) {
		if (url == null || url.contains("://"))
			return true;
		else
			return false;
	}

	/**
	 * With the server running, a relative path gets a slash inserted: "a/b.htm" becomes addr +
	 * "/a/b.htm", "/a.htm" becomes addr + "/a.htm", and null or "" becomes the bare addr. Without
	 * the server, the path is resolved by the parser instead.
	 */
	private String buildUrl(String url) {
		HttpServer httpServer = HttpServer.getInstance();
		if (url == null || "".equals(url))
			url = "";
		if (httpServer.isStarted()) {
			if (url.length() > 0 && url.charAt(0) != '/')
				url = httpServer.getHttpAddr() + "/" + url;
			else
				url = httpServer.getHttpAddr() + url;
		} else
			url = chmParser.resolvePath(url);
		return url;

	}

	@Override
	public String getStartUrl(String position) {
		// An empty saved position falls back to the parser's title as the start page.
		if (position == null || "".equals(position)) {
			position = chmParser.getTitle();
		}

		return buildUrl(position);

	}

	@Override
	public String toRelativePath(String path) {
		if (path == null)
			return path;
		String root = chmParser.getRootPath();
		String httpAddr = HttpServer.getInstance().getHttpAddr();
		int pos = path.indexOf(root);
		if (-1 != pos)
			path = path.substring(pos + chmParser.getRootPathLength());
		else {
			pos = path.indexOf(httpAddr);
			if (-1 != pos)
				path = path.substring(pos + httpAddr.length() + 1);
		}
		return path;
	}

	@Override
	public boolean addBookmark(Object wv, String sum) {
		boolean res = false;
		final WebView webView = (WebView) wv;
		if (webView == null)
			return false;
		final String position = toRelativePath(webView.getOriginalUrl());

		if (isRemoteUrl(position))
			return false;

		BookMark bm = new BookMark();
		bm.mBookID = mBookItem.mID;
		bm.mPositon = position;
		bm.mPercent = 0;
		bm.mSummary = sum;
		bm.mDate = System.currentTimeMillis();

		// The insert reports failure with -1; any other value means the bookmark was stored.
		if (-1 != DBAdapter.getInstance().insertBookMark(bm))
			res = true;
		return res;
	}

	public boolean removeBookmark(WebView wv) {
		boolean res = false;
		if (wv != null) {
			String pos = toRelativePath(wv.getOriginalUrl());
			if (isRemoteUrl(pos))
				return false;
			res = DBAdapter.getInstance().deleteBookMark(mBookItem.mID, pos);
		}
		return res;
	}

	@Override
	public boolean hasBookmark(Object wv) {
		boolean res = false;
		WebView webView = (WebView) wv;
		if (webView == null)
			return false;
		String position = toRelativePath(webView.getOriginalUrl());

		if (isRemoteUrl(position))
			return false;

		BookMark bm = new BookMark();
		bm.mBookID = mBookItem.mID;
		bm.mPositon = position;
		res = DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bm.mBookID, bm.mPositon);

		return res;
	}

	@Override
	public ChapterItem getCurrentChapter(Object wv) {
		WebView webView = (WebView) wv;
		if (webView == null)
			return null;
		String position = toRelativePath(webView.getOriginalUrl());
		if (isRemoteUrl(position))
			return null;
		ChmChapterItem curItem = null;
		ArrayList<ChapterItem> list = loadChapters(true);
		int n = list.size();
		boolean find = false;
		for (int i = 0; i < n; i++) {
			ChmChapterItem item = (ChmChapterItem) list.get(i);
			if (position.equals(item.getEntryPath()) || Uri.decode(position).equals(item.getEntryPath())) {
				curItem = (ChmChapterItem) list.get(i);
				find = true;
			} else if (find == true) {
				break;
			}
		}

		return curItem;
	}

	public String getRootPath() {
		return chmParser.getTitle();

	}

	@Override
	public boolean isOpen() {
		// Status 3 is set only at the end of a successful openBookInternal.
		if (mOpenStatus == 3)
			return true;
		else
			return false;
	};

	@Override
	public int getBookType() {
		return 3;
	}

	@Override
	public int getCurrentPageIndex() {
		return 0;
	}

	@Override
	public boolean isZyEpub() {
		return false;
	}

	@Override
	public boolean acceptRange() {
		return false;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public int openBookInternal() {

		// Posts 400 before parsing; a parse failure posts 402 and returns -1 without setting
		// mOpenStatus.
		postOpenStatus(400);
		try {
			prepareChm();
		} catch (Exception e) {
			e.printStackTrace();
			postOpenStatus(402);
			return -1;
		}
		// The saved relative position and offsets travel to the reader in a 401 message, whose obj
		// is the WebReadPosition.
		readPosition = getStartUrl(mBookItem.mReadPosition);

		WebReadPosition pos = new WebReadPosition();
		pos.url = readPosition;
		pos.offsetX = mBookItem.mReadOffsetX;
		pos.offsetY = mBookItem.mReadOffsetY;
		mOpenStatus = 3;
		Message m = new Message();
		m.what = 401;
		m.obj = pos;

		postOpenMessage(m);

		return 1;
	}

	@Override
	public void refresh() {

	}

	@Override
	public Positon getPosition(String pos) {
		return null;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void release() {

		// Both parsers are cancelled before the base release so that any work they still run is
		// stopped.
		if (chapterIndex != null)
			chapterIndex.cancel();
		if (chmParser != null) {
			LOG.E("LOG", "CHM CLOSE");
			chmParser.cancel();
		}
		super.release();
	}

	@Override
	public void saveProgress(Object obj, float x, float y) {
		try {
			WebView webView = (WebView) obj;
			if (webView != null) {
				String position = webView.getOriginalUrl();

				position = toRelativePath(position);
				// Remote pages keep no position: only the read time is stamped and the book row is
				// inserted or updated, and the method returns before the base saveProgress. With
				// time sorting on, an existing book is also moved to the front.
				if (isRemoteUrl(position)) {
					mBookItem.mReadTime = System.currentTimeMillis();
					if (mBookItem.mID == -1) {
						DBAdapter.getInstance().insertBook(mBookItem);
					} else {
						DBAdapter.getInstance().updateBook(mBookItem);
						if (BookSHUtil.isTimeSort()) {
							DBAdapter.getInstance().pushBookToFirstOrder(mBookItem.mID);
						}
					}
					return;
				}
				String title = webView.getTitle();
				if (title != null)
					mBookItem.mLastPageTitle = title;

				// The URL stands in as the title only when neither the WebView nor an earlier save
				// supplied one.
				if (mBookItem.mLastPageTitle == null)
					mBookItem.mLastPageTitle = position;

				mBookItem.mReadPosition = position;
				mBookItem.mReadOffsetX = x;
				mBookItem.mReadOffsetY = y;
				// Zoom is stored as a percentage, so a scale of 1.5 is saved as 150.
				mBookItem.mReadZoom = (int) (webView.getScale() * 100);
				mBookItem.setLastDate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.saveProgress(obj, x, y);
	}

	@Override
	public void addHighlight(BookHighLight light, int color) {

	}

	@Override
	public synchronized boolean writeStream(OutputStream ops, String position, int start, int end) throws IOException {
		String href = Uri.decode(position);
		ChmDirEntry entry = chmParser.findEntry(href);
		if ("/ZHANGYUEscroll.js".equals(href)) {
			String contentType = "application/x-javascript";
			byte[] res;

			res = scrollScript.getBytes(chmParser.getEncoding());
			HttpConnection.sendOkResponse(ops, res.length, contentType);
			ops.write(res);
			ops.flush();
		} else if (entry == null) {
			HttpConnection.send404Response(ops, href);
		} else {
			String contentType = HttpConnection.getContentType(href);
			if (contentType.equals("text/html")) {
				byte[] res;

				res = scrollScriptTag.getBytes(chmParser.getEncoding());
				HttpConnection.sendOkResponse(ops, entry.offset + res.length, contentType);
				HttpConnection.sendScrollJS(ops, res);
				chmParser.writeEntry(ops, entry);
				// Only HTML entries are remembered in lastEntry.
				lastEntry = entry;// cache
			} else {
				HttpConnection.sendOkResponse(ops, entry.offset, contentType);
				chmParser.writeEntry(ops, entry);
			}
		}

		return true;
	}

	/* ideas Start */
	@Override
	public void addIdea(LocalIdeaBean bean) {
	}

	/* ideas end */
	@Override
	public void updateIdea(LocalIdeaBean bean, String idea) {
	}

	@Override
	public long getChapterOffset(String url, int len) {
		return 0;
	}

}
