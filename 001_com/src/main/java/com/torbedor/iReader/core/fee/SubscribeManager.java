/*
 * Keeps the app-wide state of paid ordering. One singleton maps each book path to a
 * FeeRequestHandler, and one path is current; most setters and getters act only on that current
 * entry. openSession registers and starts a handler, and the set and update methods feed it.
 * closeCurrentSession, releaseSession or resetCurrentPath drop it together with its cartoon info.
 * Separately it holds a pending auto-order choice that applyPendingOrder writes to the book table,
 * one-use pay parameters for a query string, and whole-book order data the reader reads after an
 * order, while static helpers read and write the autoorder column.
 */
package com.torbedor.iReader.core.fee;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.ebk3.PackageDownloadManager;
import com.torbedor.iReader.online.OnlineBookChecker;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ReadUiManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeManager {
   /**
    * Handlers keyed by book path. The entry under currentPath is the current session, and ""
    * normally has no entry, so an empty path means no session.
    */
   private HashMap<String, FeeRequestHandler> readerMap;
   private boolean subscribeFlag;
   private String payKey;
   private String pcaCode;
   private int pendingHint = 0;
   /**
    * Book id of a chosen auto-order setting that is not yet stored; 0 means none is pending, so
    * book id 0 can't be queued.
    */
   private int pendingBookId = 0;
   private boolean pendingAutoOrder = false;
   private boolean unusedFlag = false;
   private String currentPath;
   private HashMap<String, CartoonFeeInfo> cartoonInfoMap;
   /**
    * Set by markNeedsRefresh only while a session exists; flushPendingOrder consumes it and
    * resetCurrentPath clears it.
    */
   private boolean needsRefresh = false;
   private boolean epub = false;
   private boolean wholeBookOrdered = false;
   private String orderedFile;
   private String orderedUrl;
   private static SubscribeManager instance;
   
   private SubscribeManager() {
      this.initMaps(); 
       
   }
   
   /**
    * Creates each map only when it is null, so a repeat call keeps existing sessions; currentPath
    * is set to "" only together with a fresh handler map.
    */
   public void initMaps() {
      if(this.cartoonInfoMap == null) {
         this.cartoonInfoMap = new HashMap();
      }

      if(this.readerMap == null) {
         this.readerMap = new HashMap();
         this.currentPath = "";
      }
   }
   
   /**
    * Double-checked lazy creation under the class lock, so the constructor runs once even when two
    * threads ask at first use.
    */
   public static SubscribeManager getInstance() {
      if(instance == null) {
         synchronized(SubscribeManager.class) {
            if(instance == null) {
               instance = new SubscribeManager();
            }
         }
      }

      return instance;
   }
   
	public static void updateAutoOrder(int bookId, boolean autoOrder) {
		BookItem book = DBAdapter.getInstance().queryBookID(bookId);

		if (book == null) {
			LOG.E("ireader2", "updateAutoOrder null");
			return;
		}

		// Compares against the stored 0/1 value, so the table write and the profile report happen
		// only on a real change; a missing book is logged and ignored.
		if (book.mAutoOrder != (autoOrder ? 1 : 0)) {
			book.mAutoOrder = autoOrder ? 1 : 0;
			DBAdapter.getInstance().updateBook(book);
			// Reports the full id list of auto-order books, not just this one, as the profile
			// property auto_subscribe.
			SensorsDataHelper.profileSetOne("auto_subscribe", getAutoOrderBookIds());
		}
	}
   
   
   public static void clearAllAutoOrder() {
      // Clears the flag on every row in one statement, without the profile report that
      // updateAutoOrder sends.
      DBAdapter.getInstance().execSQL("update booklist set autoorder = 0");
   }
   
   public static boolean isAutoOrder(int bookId) {
      BookItem book = DBAdapter.getInstance().queryBookID(bookId);
      // A book absent from the table counts as not auto-ordered.
      return book != null && book.mAutoOrder == 1;
   }
   
   public static boolean isAutoOrderOfType(int bookId, int type) {
      BookItem book = DBAdapter.getInstance().queryBookID(bookId, type);
      return book != null && book.mAutoOrder == 1;
   }

   public boolean isSubscribeFlag() {
      return this.subscribeFlag;
   }
   
   public void setSubscribeFlag(boolean flag) {
      this.subscribeFlag = flag;
   }

   /** Whether a paid order was placed since the reader opened its book (set by FeeDispatcher). */
   public boolean hasOrdered() {
      return this.subscribeFlag;
   }

   /** The auto-order choice of the pending order. */
   public boolean isAutoOrder() {
      return this.pendingAutoOrder;
   }
   
   public void setPayParams(String payKey, String pcaCode) {
      this.payKey = payKey;
      this.pcaCode = pcaCode;
   }
   
   /**
    * Consumes the pay parameters: each non-empty one is appended, then both are cleared, so a
    * second call returns "" until setPayParams runs again. Example: payKey "k" and pcaCode "" give
    * "&pk=k"; the leading & lets the result be appended to an existing query.
    */
   public String buildPayQuery() {
      StringBuilder sb = new StringBuilder();
      if(!TextUtils.isEmpty(this.payKey)) {
         sb.append("&pk=");
         sb.append(this.payKey);
      }

      if(!TextUtils.isEmpty(this.pcaCode)) {
         sb.append("&pca=");
         sb.append(this.pcaCode);
      }

      this.clearPayParams();
      return sb.toString();
   }
   
   public void clearPayParams() {
      this.payKey = "";
      this.pcaCode = "";
   }
   
    public static JSONArray getAutoOrderBookIds() {
		JSONArray array = new JSONArray();
		Cursor c = null;
		try {
			// Rows come newest-read first; any failure, such as a missing column, is swallowed and
			// leaves the ids gathered so far.
			c = DBAdapter.getInstance().queryBooks("autoorder == 1", "readlasttime desc", null);
			while (c.moveToNext()) {
				int bookID = c.getInt(c.getColumnIndex("bookid"));
				array.put(String.valueOf(bookID));
			}

		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return array;

	}
   
    
    public static JSONArray getAutoOrderBooks() {

		JSONArray array = new JSONArray();
		Cursor c = null;
		try {
			c = DBAdapter.getInstance().queryBooks("autoorder == 1", "readlasttime desc", null);
			ArrayList<Integer> bookIds = new ArrayList<Integer>();
			while (c.moveToNext()) {
				int bookID = c.getInt(c.getColumnIndex("bookid"));
				// The same book id can come from several rows; only its first, most recently read
				// row is kept.
				if (bookIds.contains(bookID))
					continue;
				String bookName = c.getString(c.getColumnIndex("name"));
				int type = c.getInt(c.getColumnIndex("type"));
				// Types 26 and 27 get title marks if they are missing, plus a label suffix, so
				// name "X" with type 26 becomes "《X》  (听书)"; other types and empty names keep the
				// stored name.
				if (type == 26 && !StringUtil.isEmpty(bookName)) {
					if (!bookName.startsWith("《")) {
						bookName = "《" + bookName + "》";
					}
					bookName = bookName + "  (听书)";
				} else if (type == 27 && !StringUtil.isEmpty(bookName)) {
					if (!bookName.startsWith("《")) {
						bookName = "《" + bookName + "》";
					}
					bookName = bookName + "  (大咖开讲)";
				}

				JSONObject json = new JSONObject();
				bookIds.add(bookID);
				json.put("BookId", bookID);
				json.put("BookName", bookName);
				array.put(json);
			}

		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return array;

	}

    /**
	 * 获取设置了自动订阅的bookid，以|分割，用于订阅接口中
	 */
    public static String getAutoOrderBookIdsPage(int pageSize, int pageIndex) {
		StringBuilder bookStr = new StringBuilder("");
		Cursor c = DBAdapter.getInstance().queryBooks("autoorder == 1", "readlasttime desc", null);
		// pageIndex counts from 1, and values below 1 clamp to the first page. Example: pageSize
		// 10 and pageIndex 2 give objectIndex 10 and maxIndex 20, so rows 0 to 9 are skipped and
		// rows 10 to 19 are joined.
		int objectIndex =  (pageIndex - 1) * pageSize;
		if (objectIndex < 0)
			objectIndex = 0;
		
		int maxIndex = pageSize + objectIndex;
		int index = 0;
		while (c.moveToNext() && index < maxIndex) {
			if (index < objectIndex) {
				index++;
				continue;
			}
			int bookID = c.getInt(c.getColumnIndex("bookid"));
			// A separator goes before every id but the first of the page, giving for example
			// "12|34|56".
			if (index > objectIndex)
				bookStr.append("|");
			bookStr.append(bookID + "");
			index++;
		}
		c.close();
		return bookStr.toString();
	}

    public void setPendingOrder(int bookId, boolean autoOrder) {
       this.pendingBookId = bookId;
       this.pendingAutoOrder = autoOrder;
       // Mirrors the choice to the reader UI; nothing is stored in the table until
       // applyPendingOrder runs.
       ReadUiManager.getInstance().setPendingOrder(bookId,this.pendingAutoOrder);
    }
    
    public void applyPendingOrder() {
       if(this.pendingBookId == 0) {
          return;
       }

       // updateAutoOrder skips the write if the stored value already matches; the pending id is
       // then cleared so the choice applies once.
       updateAutoOrder(this.pendingBookId, this.pendingAutoOrder);
       this.pendingBookId = 0;
    }
    
    public void flushPendingOrder() {
       if(!this.needsRefresh) {
          return;
       }

       this.needsRefresh = false;
       // Closing first drops the current session, which also clears needsRefresh and currentPath,
       // before the pending choice is written.
       this.closeCurrentSession();
       this.applyPendingOrder();
    }
    
    public void removeCartoonDownload() {
       if(this.currentPath != null && this.currentPath.length() > 0) {
          CartoonHeadManager.getInstance().stopTask(this.currentPath);
       }

    }
    
    public void openSession(String bookName, String path, int type) {
       // A new order flow starts: the whole-book state of an earlier one no longer applies.
       this.wholeBookOrdered = false;
       this.orderedFile = null;
       this.orderedUrl = null;
       FeeRequestHandler requestHandler = new FeeRequestHandler();
       // A handler already stored for the same path is replaced in the map.
       this.readerMap.put(path, requestHandler);
       requestHandler.startRequest(bookName,path,type);
       // Types 3 and 7 get a handler under their path but don't become current, so the
       // current-session methods don't reach them; they are reachable only by path, through
       // closeSessionByPath or releaseSession.
       if(type != 3 && type != 7) {
          this.currentPath = path;
       }

    }
    
    /**
     * setSessionId, updateSessionInfo and updateSessionMap act only on the current session and do
     * nothing when there is none.
     */
    public void setSessionId(String sessionId) {
       FeeRequestHandler handler = this.getCurrentSession();
       if(handler != null) {
          handler.setSessionId(sessionId);
       }

    }
    
    public void updateSessionInfo(int txtId, String bookName, String bookPath) {
       FeeRequestHandler handler = this.getCurrentSession();
       if(handler != null) {
          // The handler takes its arguments in the order id, path, name, unlike this method's
          // parameters.
          handler.setBookInfo(txtId,bookPath,bookName);
       }

    }
    
    public void updateSessionMap(HashMap<String, Object> map) {
       FeeRequestHandler handler = this.getCurrentSession();
       if(handler != null) {
          handler.addExtraParams(map);
       }

    }
    
    public void putCartoonInfo(String path, CartoonFeeInfo info) {
       if(this.cartoonInfoMap == null) {
          this.cartoonInfoMap = new HashMap();
       }
       this.cartoonInfoMap.put(path,info);
    }
    
    public void closeCurrentSession() {
       FeeRequestHandler handler = this.getCurrentSession();
       if(handler != null) {
          // Cancels the handler and clears its file id before resetCurrentPath removes it; with no
          // current session, currentPath is left as it is.
          handler.cancel();
          handler.resetFileId();
          this.resetCurrentPath();
       }
    }
    
    public FeeRequestHandler getCurrentSession() {
       // Looks up by currentPath, so it returns null after a reset to "" or once the current
       // path's entry was removed elsewhere.
       return this.readerMap != null?this.readerMap.get(this.currentPath): null;
    }
    
    public String getCurrentPath() {
       return this.currentPath;
    }
    
    
    public void closeSessionByPath(String path) {
       FeeRequestHandler handler = this.readerMap.get(path);
       if(handler == null) {
          return;
       }
       // Uses stop rather than cancel and leaves currentPath unchanged even when this path is
       // current, so getCurrentSession then returns null while getCurrentPath still returns the
       // path.
       handler.stop();
       this.removePath(path);
    }
    
    public void releaseSession(String path) {
       FeeRequestHandler handler = this.readerMap.get(path);
       if(handler != null) {
          handler.cancel();
       }

       this.readerMap.remove(path);
       this.cartoonInfoMap.remove(path);
       // Resets the current path only when the released path is the current one; other sessions
       // keep their entries.
       if(path != null && path.equals(this.currentPath)) {
          this.resetCurrentPath();
       }
    }
    
    public void releaseCurrentSession() {
       FeeRequestHandler handler = this.getCurrentSession();
       if(handler != null) {
          handler.cancel();
       }
       // Resets even when no handler exists for the current path.
       this.resetCurrentPath();
    }
    
    public void removePath(String path) {
       this.readerMap.remove(path);
       this.cartoonInfoMap.remove(path);
    }
    
    public int getCurrentType() {
       FeeRequestHandler handler = this.getCurrentSession();
       // Gives 0 when there is no session, which sends deleteCurrentBook into its chapter-cache
       // branch.
       return handler != null?handler.getType():0;
    }
    
    public int getPendingBookId() {
       return this.pendingBookId;
    }
    
    public void clearPendingOrder() {
       this.pendingBookId = 0;
    }
    
    public String getSessionString() {
       FeeRequestHandler handler = this.getCurrentSession();
       // Returns the handler's book name, while getSessionLabel returns its book path.
       return handler != null?handler.getBookName(): null;
    }
    
    public String getSessionLabel() {
       FeeRequestHandler handler = this.getCurrentSession();
       return handler != null?handler.getBookPath(): null;
    }
    
    public CartoonFeeInfo getCurrentCartoonInfo() {
       return this.cartoonInfoMap != null?this.cartoonInfoMap.get(this.currentPath): null;
    }
    
    public boolean getPendingFlag() {
       return this.pendingAutoOrder;
    }
    
    public boolean hasPendingOrder() {
       // True only when a book is queued and the queued choice turns auto-order on.
       return this.pendingBookId != 0 && this.pendingAutoOrder;
    }
    
    public void deleteCurrentBook() {
       if(this.currentPath == null) {
          return;
       }else{
         // The session's type picks the manager to cancel: 1 the fee download, 6 the package
         // download, and every other value, including 0 for no session, the chapter cache. An
         // empty currentPath still reaches a cancel call.
         if(getCurrentType() == 1) {
        	 FeeDownloadManager.getInstance().cancel(this.currentPath);
         }else if (getCurrentType() == 6) {
        	 PackageDownloadManager.getInstance().cancel(this.currentPath);
         }else{
         ChapterCacheManager.getInstance().cancel(this.currentPath);
         }
      }
       this.releaseCurrentSession();
    }
    
    public boolean isSessionPlaying() {
       boolean playing = false;
       FeeRequestHandler handler = this.getCurrentSession();
       if(handler != null) {
          // True only when the current handler holds a file id.
          playing = handler.hasFileId();
       }

       return playing;
    }

    public void notifyOnlineChapter() {
		// Only chapter-style paths carry a book id, and a non-positive id skips the online check.
		if (PATH.isChapPathName(this.currentPath)) {
		   int bookId = PATH.getBookIDByChapPathName(this.currentPath);
		   if(bookId > 0 ) {
		       OnlineBookChecker.getInstance().checkBook(bookId);
		   }
		}
	}
    
    public void markNeedsRefresh() {
       FeeRequestHandler handler = this.getCurrentSession();
       // The flag is set only while a current session exists; otherwise the call does nothing.
       if(handler == null) {
       }else{
       this.needsRefresh = true;
       }
    }
    
    public boolean isNeedsRefresh() {
       return this.needsRefresh;
    }

    public void setRefreshPending(boolean pending) {
       // Sets the flag directly, without the session check that markNeedsRefresh makes.
       this.needsRefresh = pending;
    }

    /** The download url of the current order's book, given to the open session. */
    public void setFeeUrl(String url) {
       FeeRequestHandler handler = this.getCurrentSession();
       if(handler != null) {
          handler.setDownloadUrl(url);
       }
    }

    /**
     * Makes the open session fetch the whole book (file id, path, url) when its order finishes,
     * instead of the chapter.
     */
    public void addDownloadTask(int fileId, String path, String url) {
       FeeRequestHandler handler = this.getCurrentSession();
       if(handler != null) {
          // Keeps the session's book name and replaces only its id and path; the same path and url
          // are recorded for getOrderedFile and getDownloadUrl. With no current session, nothing
          // changes.
          handler.setBookInfo(fileId, path, handler.getBookName());
          handler.setDownloadUrl(url);
          this.wholeBookOrdered = true;
          this.orderedFile = path;
          this.orderedUrl = url;
       }
    }

    /**
     * Whether the order of the open session covers the whole book (see addDownloadTask). The
     * reader acts on it only once an order was placed (hasOrdered).
     */
    public boolean isWholeBookOrdered() {
       return this.wholeBookOrdered;
    }

    /** The file the whole-book order downloads to, or null. */
    public String getOrderedFile() {
       return this.orderedFile;
    }

    /** The download url of the whole-book order, or null. */
    public String getDownloadUrl() {
       return this.orderedUrl;
    }

    /**
     * Drops the order the reader has taken over: the ordered flag and the whole-book state. The
     * pending auto-order choice stays for applyPendingOrder.
     */
    public void resetOrder() {
       this.subscribeFlag = false;
       this.wholeBookOrdered = false;
       this.orderedFile = null;
       this.orderedUrl = null;
    }

    /** Drops the order without using it, for a chapter-fee order the reader opens at its chapter. */
    public void clearOrder() {
       this.resetOrder();
    }

    /** Marks the current order's book as an epub. */
    public void setEpub(boolean epub) {
       this.epub = epub;
    }
    
    public void resetCurrentPath() {
       // Entries are removed under the old path before it is cleared, since clearing first would
       // leave them in the maps; needsRefresh is dropped because the session it referred to is
       // gone.
       this.readerMap.remove(this.currentPath);
       this.cartoonInfoMap.remove(this.currentPath);
       this.currentPath = "";
       this.needsRefresh = false;
    }
}
