/*
 * Provides one shared access point for book-list features: a search history kept in memory and
 * mirrored to a JSON file in the internal cache directory, plus network calls that create lists,
 * add books, page through a user's lists and search books or lists. Posting calls go through
 * HttpsChannel and map its event values to the matching listener's error or success method. Search
 * and suggestion calls go through HttpCacheManager and treat any non-string response as a failure.
 * Response bodies are parsed by BooklistApi, and a nonzero result code always goes to the error
 * callback. Each history edit changes the in-memory list first and then rewrites the whole file.
 */
package app.booklist;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.data.SearchBook;
import com.torbedor.iReader.online.data.ResourceItem;
import com.torbedor.iReader.online.ui.booklist.BookListItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.net.httpCache.HttpCacheManager;
import com.torbedor.net.httpCache.HttpCacheResponseType;
import com.torbedor.net.httpCache.UIHttpCacheEventListener;

import app.bookfile.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;

public class BookListRepository {


	/**
	 * Transport failures arrive with code 0 and the stored network-error text; other codes and
	 * messages come from the parsed response.
	 */
	public interface BookListFetchListener {
		public void onFetchMyBookListError(int code, String msg);

		public void onFetchMyBookListSuccess(PageResult<BookListItem[]> bookListPage);
	}

	/**
	 * These search callbacks carry no error code; they echo the keyword and page so a caller can
	 * match each reply to its request.
	 */
	public interface BookSearchCallback {
		public void onSearchSuccess(String keyword, int page, PageResult<SearchBook[]> pageResult);

		public void onSearchError(String keyword, int page);
	}

	public interface SearchResultListener {
		public void onPageSuccess(String keyword, int page, PageResult<BookListItem[]> pageResult);

		public void onPageError(String keyword, int page);
	}

	public interface SearchSuggestListener {
		public void onBooksSuccess(String keyword, ResourceItem[] books);

		public void onBooksError(int code, String msg);
	}

	public interface AddBookCallback {
		public void onAddBookSuccess();

		public void onAddBookError(int code, String msg);
	}

	public interface CreateCallback {
		public void onCreateSuccess(ValueResult<Integer> result);

		public void onCreateError(int code, String msg);
	}

	
	/**
	 * Maximum number of entries kept in memory and read back from the history file.
	 */
	private static final int HISTORY_LIMIT = 30;
	
	private static BookListRepository instance;
	
	/**
	 * Creates the instance lazily. The first check skips locking once it exists, and the second
	 * check, inside the class lock, keeps two threads that both saw null from building two
	 * instances. Construction reads the history file, so the first call does disk I/O.
	 */
	public static BookListRepository getInstance() {

		if (instance != null) {
			return instance;
		}

		synchronized (BookListRepository.class) {
			
			if (instance == null) {
				instance = new BookListRepository();
			}
		}

		return instance;
			
	}

	
	/**
	 * Newest query first. The same list is handed out by getHistory and is written to disk after
	 * every change made through this class.
	 */
	private LinkedList<String> searchHistory;
	/**
	 * Held while the history file is written, so two writes never interleave their output.
	 */
	private Object historyLock = new Object();
	/**
	 * Resolved once when the instance is built and reused as the message for every failure
	 * reported with code 0.
	 */
	private final String netErrorTip = APP.getAppContext().getResources().getString(R.string.tip_net_error);

	/**
	 * Reads the history file as a UTF-8 JSON array of strings and keeps at most HISTORY_LIMIT
	 * entries from its start. Every exception is swallowed, so a missing, unreadable or malformed
	 * file yields an empty list, or only the entries read before the failure.
	 */
	private LinkedList<String> loadHistory() {
		LinkedList<String> history = new LinkedList<String>();
		BufferedInputStream bis = null;
		
		String path = PATH.getCacheDirInternal() + "booklist_search_history";
		
		ByteArrayOutputStream baos = null;
		try {
			if (FileUtils.isExistingFile(path)) {
				bis = new BufferedInputStream(new FileInputStream(new File(path)));
				baos = new ByteArrayOutputStream();
				int bytesRead = 0;
				byte[] buffer = new byte[4096];
				// Copies the file in 4096-byte chunks until read returns -1 at the end of the
				// stream.
				while ((bytesRead = bis.read(buffer, 0, 4096)) > -1) {
					baos.write(buffer, 0, bytesRead);
				}
				String json = new String(baos.toByteArray(), "UTF-8");
				baos.close();
				
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length() && i < HISTORY_LIMIT; i++) {
					history.add(jsonArray.getString(i));
				}
			}
		} catch (Exception e) {
			
		}  finally {
			Util.close(bis);
			Util.close(baos);
		}
				
		return history;
	}
	
	/**
	 * Writes the entries in their current order, newest first, so loadHistory restores the same
	 * order.
	 */
	private void persistHistory(LinkedList<String> history) {
		JSONArray jsonArray = new JSONArray();
		for (String item : history) {
			jsonArray.put(item);
		}
		
		String json = jsonArray.toString();					
		writeHistoryFile(json);
	}
	
	private void writeHistoryFile(final String json) {
		Thread fileWriteThread = new Thread(new Runnable() {

			@Override
			public void run() {
				String path = PATH.getCacheDirInternal() + "booklist_search_history";
				File file = new File(path);
				synchronized (historyLock) {
					FileOutputStream fos = null;
					try {
						if (!file.exists()) {
							file.createNewFile();
						}
						
						// Opening without append truncates the file, so each write replaces the
						// whole history.
						fos = new FileOutputStream(file);
						fos.write(json.getBytes());
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		
		// run() rather than start() executes the Runnable on the calling thread, so the file is
		// written before persistHistory returns.
		fileWriteThread.run();
	}
	
	private BookListRepository() {
		searchHistory = loadHistory();

	}

	/**
	 * Posts the book ids to the list identified by listId. A null or empty id array returns
	 * without calling the callback. Event 0 and event 5 each lead to exactly one callback; other
	 * event values are ignored.
	 */
	public void addBooks(final int listId, final String[] bookIds, final AddBookCallback callback) {
		if (bookIds == null || bookIds.length == 0) {
			return;
		}

		String url = BooklistApi.getAddBooksUrl();
		Map<String, String> params = BooklistApi.buildAddBooksParams(listId, bookIds);
		HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {

			@Override
			public void onHttpEvent(int event, Object body) {
				if (event == 0) {
					callback.onAddBookError(0, netErrorTip);
				} else if (event == 5) {
					if (body == null) {
						callback.onAddBookError(0, netErrorTip);
						return;
					}
					
					BooklistApi api = new BooklistApi();
					// Only the code and message are read, so code 0 alone means success.
					BaseResult _r = api.parseIdResult((String) body);
					if (_r.code != 0) {
						callback.onAddBookError(_r.code, _r.msg);
					} else {
						callback.onAddBookSuccess();
					}
				}
			}
			
		});
		channel.onPost(url, params);
	}

	/**
	 * Makes a query the newest history entry and persists the list; null or empty queries are
	 * ignored. Example: with 30 distinct entries, a new query makes 31 and the oldest is dropped,
	 * while re-adding an existing query keeps the count at 30.
	 */
	public void addHistory(String query) {
		if (TextUtils.isEmpty(query)) {
			return;
		}
		
		// 删除相关历史
		for (int i = searchHistory.size() - 1; i >= 0; i --) {
			// Walking backwards keeps the indexes of unvisited entries valid after remove(i).
			// Nulls are dropped as well, and removing an existing copy first means a repeated
			// query moves to the front instead of appearing twice.
			String h = searchHistory.get(i);
			if (h == null || h.equals(query)) {
				searchHistory.remove(i);
			}
		}
		
		searchHistory.addFirst(query);
		
		// 删除超过限额的历史
		if (searchHistory.size() > HISTORY_LIMIT) {
			searchHistory.removeLast();
		}
		
		persistHistory(searchHistory);
	}

	public void clearHistory() {
		searchHistory.clear();
		
		persistHistory(searchHistory);
	}

	/**
	 * Creates a list from the edit flag, title, description and optional initial books. An empty
	 * title or a null callback returns silently. On success the callback receives the
	 * ValueResult<Integer> from parseIdResult.
	 */
	public void createBookList(int canEdit, String title, String desc, String[] bookIds,
			final CreateCallback callback) {
		if (TextUtils.isEmpty(title) || callback == null) {
			return;
		}

		String url = BooklistApi.getAddBooklistUrl();
		Map<String, String> params = BooklistApi.buildCreateBooklistParams(canEdit, title, desc, bookIds);
		HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {

			@Override
			public void onHttpEvent(int event, Object body) {
				if (event == 0) {
					callback.onCreateError(0, netErrorTip);
				} else if (event == 5) {
					if (body == null) {
						callback.onCreateError(0, netErrorTip);
						return;
					}
					
					BooklistApi api = new BooklistApi();
					ValueResult<Integer> _r = api.parseIdResult((String) body);
					if (_r.code != 0) {
						// Error code 31203 has its server message replaced by a localised string
						// resource before reaching the callback.
						if (_r.code == 31203) {
							_r.msg = APP.getResources().getString(R.string.book_list__create_book_list__error);
						}
						callback.onCreateError(_r.code, _r.msg);
					} else {
						callback.onCreateSuccess(_r);
					}
				}
			}
			
		});
		channel.onPost(url, params);
	}

	/**
	 * Loads one page of book lists for the given wo value. The page and page size go as POST
	 * parameters. A non-empty curBookId is added to the URL and also handed to the parser along
	 * with the body.
	 */
	public void fetchMyBookList(int wo, int page, int pageSize, final String curBookId,
			final BookListFetchListener listener) {
		String url = BooklistApi.getBooklistUrl(wo);
		if (!TextUtils.isEmpty(curBookId)) {
			url += "&book_id=" + curBookId;
		}
		
		Map<String, String> params = BooklistApi.buildPageParams(page, pageSize);
		HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {

			@Override
			public void onHttpEvent(int event, Object body) {
				if (event == 0) {
					listener.onFetchMyBookListError(0, netErrorTip);
				} else if (event == 5) {
					if (body == null) {
						listener.onFetchMyBookListError(0, netErrorTip);
						return;
					}
					
					BooklistApi api = new BooklistApi();
					PageResult<BookListItem[]> _r = api.parseBooklistPage((String) body, curBookId);
					if (_r.code != 0) {
						listener.onFetchMyBookListError(_r.code, _r.msg);
					} else {
						listener.onFetchMyBookListSuccess(_r);
					}
				}
			}
			
		});
		channel.onPost(url, params);
	}

	/**
	 * Requests suggestions for a query through the HTTP cache manager and reports them with the
	 * keyword captured at call time. A null or empty query or a null listener returns without any
	 * callback.
	 */
	public void fetchBooks(String query, final SearchSuggestListener listener) {
		if (TextUtils.isEmpty(query) || listener == null) {
			return;
		}
		
		final String keyword = query;
		String searchUrl = BooklistApi.getSuggestionUrl(query);
		HttpCacheManager.getInstance().get(
				URL.appendURLParam(searchUrl), 
				PATH.getCacheDir(),   
				false, 
				true, 
				HttpCacheResponseType.Strings, 
				new UIHttpCacheEventListener() {
					
					@Override
					public void onUIHttpEvent(String url, String keyForCache,
							HttpCacheResponseType responseType, Object objData, From from) {
						// Any response type other than strings is reported as a failure with code
						// 0 and the network-error text.
						if (responseType != HttpCacheResponseType.Strings) {
							listener.onBooksError(0, netErrorTip);
						} else {
							
							BooklistApi api = new BooklistApi();
							ValueResult<ResourceItem[]> _r = api.parseSuggestionResult(objData);
							if (_r.code != 0) {
								listener.onBooksError(_r.code, _r.msg);
							} else {
								listener.onBooksSuccess(keyword, _r.value);
							}
						}
					}
				});
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect this repository but are
	 * not written to disk until the next change made through this class.
	 */
	public LinkedList<String> getHistory() {
		return searchHistory;
	}

	/**
	 * Removes by position in getHistory order. LinkedList.remove throws IndexOutOfBoundsException
	 * for a position outside 0..size-1, so nothing is written in that case.
	 */
	public void removeHistory(int position) {
		searchHistory.remove(position);
		
		persistHistory(searchHistory);
	}

	/**
	 * Fetches one page of book search results; both callbacks get the keyword and page back. An
	 * empty keyword or a null callback returns without any callback.
	 */
	public void fetchSearchBooks(final String keyword, int sort, final int page, int pageSize,
			final BookSearchCallback callback) {
		if (TextUtils.isEmpty(keyword) || callback == null) {
			return;
		}

		String searchUrl = BooklistApi.getSearchBookUrl(keyword, page, pageSize, sort);
		HttpCacheManager.getInstance().get(
				URL.appendURLParam(searchUrl), 
				PATH.getCacheDir(),   
				false, 
				true, 
				HttpCacheResponseType.Strings, 
				new UIHttpCacheEventListener() {
					
					@Override
					public void onUIHttpEvent(String url, String keyForCache,
							HttpCacheResponseType responseType, Object objData, From from) {
						if (responseType != HttpCacheResponseType.Strings) {
							callback.onSearchError(keyword, page);							
						} else {
							
							BooklistApi api = new BooklistApi();
							PageResult<SearchBook[]> _r = api.parseBookSearch(objData);
							// A null result, a nonzero code and missing data all count as failure,
							// so onSearchSuccess only ever sees a page that has data.
							if (_r == null || _r.code != 0 || _r.data == null) {
								callback.onSearchError(keyword, page);
							} else {
								callback.onSearchSuccess(keyword, page, _r);
							}
						} 
					}
				});
	}

	/**
	 * Same flow as fetchSearchBooks, but it searches book lists and parses the reply with
	 * parseBooklistSearch.
	 */
	public void fetchBookListPage(final String query, int sort, final int page, int pageSize,
			final SearchResultListener listener) {
		if (TextUtils.isEmpty(query) || listener == null) {
			return;
		}
		
		String url = BooklistApi.getSearchBooklistUrl(query, page, pageSize, sort);
		HttpCacheManager.getInstance().get(
				URL.appendURLParam(url), 
				PATH.getCacheDir(),   
				false, 
				true, 
				HttpCacheResponseType.Strings, 
				new UIHttpCacheEventListener() {
					
					@Override
					public void onUIHttpEvent(String url, String keyForCache,
							HttpCacheResponseType responseType, Object objData, From from) {
						if (responseType != HttpCacheResponseType.Strings) {
							listener.onPageError(query, page);
						} else {
							
							BooklistApi api = new BooklistApi();
							PageResult<BookListItem[]> _r = api.parseBooklistSearch(objData);
							if (_r == null || _r.code != 0 || _r.data == null) {
								listener.onPageError(query, page);
							} else {
								listener.onPageSuccess(query, page, _r);
							}
						} 
					}
				});
	}

	// matching history entries, ordered by where the query occurs in them
	public String[] filterHistory(String query) {
		// positions stays parallel to filteredHistory. Each match is inserted after every earlier
		// match whose position is less than or equal to its own, so ties keep history order.
		// Example: history abc, xab, ab with query ab gives positions 0, 1, 0 and the result abc,
		// ab, xab. An empty query matches every entry at position 0.
		LinkedList<String> filteredHistory = new LinkedList<String>();
		LinkedList<Integer> positions = new LinkedList<Integer>();
		Iterator<String> iterator = searchHistory.iterator();
		while (iterator.hasNext()) {
			String h = iterator.next();
			int pos = h.indexOf(query);
			if (pos != -1) {
				int insertPos = 0;
				Iterator<Integer> it = positions.iterator();
				while (it.hasNext()) {
					if (it.next() <= pos) {
						insertPos ++;
					} else {
						break;
					}
				}
				positions.add(insertPos, pos);
				filteredHistory.add(insertPos, h);
			}
		}
		
		return filteredHistory.toArray(new String[] {});
	}
}
