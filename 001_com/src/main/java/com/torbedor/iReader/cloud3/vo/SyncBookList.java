/*
 * Serializes books for cloud sync upload. SyncBookList wraps the account's user name and type
 * around a "books" array. Each BookSyncItem turns one BookItem, plus its bookmarks, highlights,
 * percent ideas and keys to delete, into one JSON object. Callers fill the lists through the set
 * or add methods, then call getJSONObject on the list, which calls it on each item in order.
 * Exceptions during building are swallowed, so a partly filled object can come back.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.idea.bean.JsonConvertible;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cloud.CloudBookHelper;

public class SyncBookList implements JsonConvertible {

	private ArrayList<BookSyncItem> books;
	
	public void addBook (BookSyncItem item) {
		
		// starts a new list holding only this book
		books = new ArrayList<SyncBookList.BookSyncItem>();
		
		books.add(item);
	}
	
	public void setBooks (ArrayList<BookSyncItem> list) {
		
		books = list;
	}
	
	@Override
	public JSONObject getJSONObject() {
		
		JSONObject root = new JSONObject();
		
		try {
			
			String usr = Account.getInstance().getUserName();
			String rgt = Account.getInstance().getUserType();
			
			root.put("usr", usr);
			root.put("rgt", rgt);
			
			// With no books set, the "books" key is left out instead of being written as an empty
			// array.
			if (books != null) {
				
				JSONArray jsonBooks = new JSONArray();
				
				for(int k = 0; k < books.size(); k++) {
					
					BookSyncItem book = books.get(k);
					
					jsonBooks.put(k, book.getJSONObject());
				}
				
				root.put("books", jsonBooks);
			}
			
		} catch (Exception e) {}
		
		return root;
	}
	
	public static class BookSyncItem implements JsonConvertible {

		private BookItem bookItem;
		
		private ArrayList<BookMark> marks;
		
		private ArrayList<BookHighLight> highLights;
		
		private ArrayList<PercentIdeaBean> notes;

		private ArrayList<String> deleteList;
		
		public BookSyncItem (BookItem item) {
			
			bookItem = item;
		}
		
		/**
		 * Like addBook, each add method replaces its list with a new one, so only the most
		 * recently added item is kept.
		 */
		public void addMark (BookMark mark) {
			
			marks = new ArrayList<BookMark>();
			
			marks.add(mark);
		}
		
		public void setMarks (ArrayList<BookMark> list) {
			
			marks = list;
		}
		
		public void setDeleteList (ArrayList<String> list) {
			
			deleteList = list;
		}
		
		public void addHighLight (BookHighLight light) {
			
			highLights = new ArrayList<BookHighLight>();
			
			highLights.add(light);
		}
		
		public void setHighLights (ArrayList<BookHighLight> list) {
			
			highLights = list;
		}
		
		public void addNote (PercentIdeaBean note) {
			
			notes = new ArrayList<PercentIdeaBean>();
			
			notes.add(note);
		}
		
		public void setNotes (ArrayList<PercentIdeaBean> list) {
			
			notes = list;
		}
		
		@Override
		public JSONObject getJSONObject() {
			
			JSONObject root = new JSONObject();
			
			try {
				
				if (bookItem != null) {

					JSONObject base = new JSONObject();
					
					base.put("name", bookItem.mName);
					base.put("type", bookItem.mType);
					base.put("readpostion", bookItem.mReadPosition);
					base.put("readpercent", bookItem.mReadPercent);
					// The bookid field carries the computed book key, not the numeric mBookID.
					base.put("bookid", CloudBookHelper.getBookKey(bookItem));
					base.put("updatetime", bookItem.mReadTime);
					base.put("deviceName", DeviceInfor.mBrand + DeviceInfor.mModelNumber);
					
					// marknum counts bookmarks and notenum counts highlights. Percent ideas are
					// not counted in either field.
					base.put("marknum", marks == null ? 0 : marks.size());
					base.put("notenum", highLights == null ? 0 : highLights.size());

					base.put("chapter", bookItem.mRealChapId);
					
					root.put("bookbase", base);
				}
	
				// Each array is written only when its list is non-empty, so an absent list and an
				// empty list produce the same output.
				if (marks != null && marks.size() > 0) {
					
					JSONArray array = new JSONArray();
					
					for (int k = 0; k < marks.size(); k++) {
						
						BookMark mark = marks.get(k);
						array.put(k, mark.getJSONObject());
					}
					
					root.put("bookmarks", array);
				}
				
				if (highLights != null && highLights.size() > 0) {
					
					JSONArray array = new JSONArray();
					
					for (int k = 0 ; k < highLights.size(); k++) {
						
						BookHighLight light = highLights.get(k);
						array.put(k, light.getJSONObject());
					}
					
					root.put("booknotes", array);
				}
				
				if (notes != null && notes.size() > 0) {
					
					JSONArray array = new JSONArray();
					
					for (int k = 0 ;k < notes.size(); k++) {
						
						PercentIdeaBean idea = notes.get(k);
						array.put(k, idea.getJSONObject());
					}
					
					root.put("bookScaleNotes", array);
				}
				
				if (deleteList != null && deleteList.size() > 0) {
					
					// The deletion keys are sent as a plain string array under delList.
					root.put("delList", new JSONArray(deleteList));
				}
				
			} catch (Exception e) {}
			
			return root;
		}
	}
	
	
}
