/*
 * Builds the JSON body for deleting one or more ideas of a book. The body holds the account's user
 * name and type under "usr" and "rgt", and a "delItems" array with one entry per idea. Each entry
 * carries the idea type, the book's mBookID and the idea's unique value wrapped in a one-element
 * array.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.JsonConvertible;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdeaDeleteRequest implements JsonConvertible {

	private ArrayList<LocalIdeaBean> ideas;
	
	private BookItem bookItem;
	
	public IdeaDeleteRequest (LocalIdeaBean idea, BookItem book) {
		
		ideas = new ArrayList<LocalIdeaBean>();
		
		ideas.add(idea);
		bookItem = book;
	}
	
	public IdeaDeleteRequest (ArrayList<LocalIdeaBean> list, BookItem book) {
		
		ideas = list;
		bookItem = book;
	}
	
	/**
	 * Any exception stops the loop and returns the entries added so far. A null list throws at
	 * size() inside the try, so the result is an empty array.
	 */
	public static JSONArray buildDeleteItems (ArrayList<LocalIdeaBean> list, BookItem book) {
		
		JSONArray delItems = new JSONArray();
		
		try {
			
			for (int k = 0; k < list.size(); k++) {
				
				JSONObject item = new JSONObject();
				LocalIdeaBean idea = list.get(k);
				
				item.put("type", idea.getIdeaType());
				item.put("bookid", book.mBookID);
				
				JSONArray uniques = new JSONArray();
				uniques.put(0, idea.unique);
				
				item.put("uniquecheks", uniques);
				
				delItems.put(k, item);
			}
			
		} catch (Exception e) {}
		
		return delItems;
	}
	
	@Override
	public JSONObject getJSONObject() {
		
		JSONObject root = new JSONObject();
		
		try {
			
			String usr = Account.getInstance().getUserName();
			String rgt = Account.getInstance().getUserType();
			
			root.put("usr", usr);
			root.put("rgt", rgt);
			
			JSONArray delItems = buildDeleteItems(ideas, bookItem);
			
			root.put("delItems", delItems);
			
		} catch (Exception e) {}
		
		return root;
	}

	
}
