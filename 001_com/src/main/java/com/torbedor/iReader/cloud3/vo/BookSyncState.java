/*
 * Builds one book's local sync snapshot from the database: its reading progress, plus its
 * bookmarks, highlights and percent-based ideas. Each of the three note kinds is kept as an
 * ordered map from a unique key to a MarkVersion. The constructor only records the row id, so
 * load() must run first. load() fills the book fields and bookKey before the three loaders run,
 * because loadMarks builds its keys from bookKey. The get…Items methods then flatten each map into
 * NoteEntry key/style pairs.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.CloudSyncRequest.NoteEntry;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.cloud.CloudBookHelper;
import app.idea.PercentIdeaDao;

public class BookSyncState {

	public int bookId;
	
	public int bookType;
	
	public long bookRowId;
	
	public String bookKey;
	
	public String filePath;
	
	public String bookName;
	
	public String readPosition;
	
	public long readTime;
	
	public float readPercent ;
	
	/**
	 * The maps are LinkedHashMaps, so iteration follows the position-sorted insertion order. A
	 * later entry with the same key replaces the value but keeps the first entry's slot.
	 */
	public LinkedHashMap<String, MarkVersion> markMap;
	
	public LinkedHashMap<String, MarkVersion> highLightMap;
	
	public LinkedHashMap<String, MarkVersion> ideaMap;
	
	public BookSyncState (long rowId) {
		
		bookRowId = rowId;
	}
	
	private void loadHighLights() {
		
		highLightMap = new LinkedHashMap<String, MarkVersion>();
		
		List<BookHighLight> highlights = DBAdapter.getInstance().queryHighLightsList(bookRowId);
		int count = highlights == null ? 0 : highlights.size(); 
		
		// Sorting is skipped for zero or one item. A null list gives count 0, so the loop does
		// nothing and the map stays empty rather than null.
		if (count > 1) {
			
			Collections.sort(highlights, CloudBookHelper.highlightPositionComparator());
		}
		
		for (int k = 0; k < count; k++) {
			
			BookHighLight light = highlights.get(k);
			String key = light.getUnique();
			
			MarkVersion callback = new MarkVersion();
			callback.id = light.id;
			callback.style = light.style;
			callback.noteType = 1;
			
			highLightMap.put(key, callback);
		}
	}
	
	private void loadMarks() {
		
		markMap = new LinkedHashMap<String, MarkVersion>();
		
		List<BookMark> marks = DBAdapter.getInstance().queryBookMarksA(bookRowId);
		
		int count = marks == null ? 0 : marks.size();
		
		if (count > 1) {
			
			Collections.sort(marks, CloudBookHelper.bookmarkPositionComparator());
		}
		
		for (int k = 0 ; k < count; k++) {
			
			BookMark mark = marks.get(k);
			
			// Bookmark keys are built from bookKey and the mark position instead of read from the
			// mark, so bookKey must already be set by load().
			String key = CloudBookHelper.buildKey(bookKey, mark.mPositon);
			
			MarkVersion callback = new MarkVersion();
			callback.id = mark.mID;
			// The style slot of a bookmark holds the mark's date, so that is the value sent as its
			// style.
			callback.style = mark.mDate;
			callback.noteType = 1;
			
			markMap.put(key, callback);
		}
	}
	
	private void loadIdeas () {
		
		ideaMap = new LinkedHashMap<String, MarkVersion>();
		
		ArrayList<PercentIdeaBean> list = PercentIdeaDao.getInstance().listByBookId(bookRowId);
		
		int count = list == null ? 0 : list.size();
		
		if (count > 1) {
			
			Collections.sort(list, CloudBookHelper.percentIdeaComparator());
		}
		
		for (int k = 0; k < count; k++) {
			
			PercentIdeaBean idea = list.get(k);
			String key = idea.unique;
			
			MarkVersion callback = new MarkVersion();
			callback.id = idea.id;
			callback.style = idea.style;
			callback.noteType = 3;
			
			ideaMap.put(key, callback);
		}
	}
	
	private ArrayList<NoteEntry> toItems(LinkedHashMap<String, MarkVersion> map) {
		
		ArrayList<NoteEntry> list = null;
		
		// A null map, meaning load() has not run or found no book, gives null. An empty map gives
		// an empty list.
		if (map != null) {
			
			Iterator<Map.Entry<String, MarkVersion>> it = map.entrySet().iterator();
			
			list = new ArrayList<NoteEntry>();
			
			while (it.hasNext()) {
				
				Map.Entry<String, MarkVersion> entry = it.next();
				
				NoteEntry item = new NoteEntry();
				item.key = entry.getKey();
				item.style = entry.getValue().style;
				
				list.add(item);
			}
		}
		
		return list;
	}
	
	public ArrayList<NoteEntry> getMarkItems() {
		
		return toItems(markMap);
	}
	
	public ArrayList<NoteEntry> getHighLightItems() {
		
		return toItems(highLightMap);
	}
	
	public ArrayList<NoteEntry> getIdeaItems() {
		
		return toItems(ideaMap);
	}
	
	public boolean load() {
		
		BookItem book = DBAdapter.getInstance().queryBook(bookRowId);
		
		if (book == null) {
			
			return false;
		}
		
		// bookRowId is overwritten with the id of the record that was found.
		bookRowId = book.mID;
		bookType = book.mType;
		bookId = book.mBookID;
		readPosition = book.mReadPosition;
		readTime = book.mReadTime;
		filePath = book.mFile;
		readPercent = book.mReadPercent;
		bookName = book.mName;
		
		// bookKey is computed before loadMarks, which depends on it for every mark key.
		bookKey = CloudBookHelper.getBookKey(book);
		
		loadMarks();
		loadHighLights();
		loadIdeas();
		
		return true;
	}
}
