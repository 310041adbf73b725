/*
 * Runs a magazine chapter-update check driven by server configuration saved in SPHelperTemp.
 * handleConfigResponse stores the flag, maxNum, request URL and magazine update URL, or clears
 * them when the flag is not "y". start reads that configuration and asks the provider for up to
 * maxNum items. It posts "ids=" plus a JSON object of ebk3 and magazine ids, and when a string
 * result arrives, parses the returned magazine entries. Each entry sets or clears the matching
 * book's mNewChapCount. items keeps the requested list so response entries can be mapped back to
 * book ids.
 */
package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineUpdateChecker {

	private static final String KEY_MAGIC_UPDATE_URL = "BookUpdateCheckMagicUpdateURL";
	private static final String KEY_FLAG = "BookUpdateCheckFlag";
	private static final String KEY_URL = "BookUpdateCheckURL";

	private static final String KEY_MAX_NUM = "BookUpdateCheckMaxNum";

	private HttpChannel channel;
	private ArrayList<BookUpdateItem> items;

	/**
	 * Set by cancel; applyMagicUpdate checks it before writing and before notifying the bookshelf.
	 */
	private boolean cancelled = false;

	private UpdateItemProvider provider;

	private void cancelRequest() {
		if (channel != null) {
			channel.cancel();
		}
		channel = null;
	}

	/**
	 * Clearing the flag makes isEnabled false, so start does nothing until new configuration
	 * arrives.
	 */
	private void clearSavedConfig() {
		SPHelperTemp.getInstance().setInt(KEY_MAX_NUM, 0);
		SPHelperTemp.getInstance().setString(KEY_URL, "");
		SPHelperTemp.getInstance().setString(KEY_FLAG, "");

		SPHelperTemp.getInstance().setString(KEY_MAGIC_UPDATE_URL, "");
	}

	/**
	 * Compares the server vId with the highest cached chapter index. With a cached maximum of 8,
	 * vId 10 stores 10 and notifies the bookshelf, while vId 8 stores 0. A magicId that is not in
	 * the requested list gives bookId 0 and is skipped.
	 */
	private void applyMagicUpdate(BookUpdateItem item) {
		if (cancelled) {
			return;
		}

		int magicId = item.getIntParam("magicId");
		if (magicId == -1) {
			return;
		}

		int chapterCnt = getMaxChapterCount(magicId);

		boolean shouldUpdate = (item.newChapCount > chapterCnt);
		int bookId = findBookIdByMagicId(magicId);
		if (bookId == 0) {
			return;
		}

		BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
		if (bookItem == null) {
			return;
		}

		bookItem.mNewChapCount = shouldUpdate ? item.newChapCount : 0;
		DBAdapter.getInstance().updateBook(bookItem);

		if (shouldUpdate) {
			if (cancelled) {
				return;
			}
			BookshelfManager.getInstance().notifyUpdate();
		}
	}

	private void handleUpdateItems(ArrayList<BookUpdateItem> items) {
		int size = (items == null) ? 0 : items.size();
		BookUpdateItem item;

		for (int i = 0; i < size; i++) {
			item = items.get(i);

			// Only MAGIC entries are applied here.
			switch (item.type) {
			case MAGIC:
				applyMagicUpdate(item);
				break;
			}
		}
	}

	private int getMaxNum() {
		return SPHelperTemp.getInstance().getInt(KEY_MAX_NUM, 0);
	}

	private String getSavedUrl() {
		return SPHelperTemp.getInstance().getString(KEY_URL, "");
	}

	public final static String getMagicUpdateUrl() {
		return SPHelperTemp.getInstance().getString(KEY_MAGIC_UPDATE_URL, "");
	}

	/**
	 * Returns the largest chapterIndex in the cached chapter list when its code is "0". Empty
	 * indexes count as 0, and a missing cache returns 0, so any positive vId then counts as new.
	 */
	private int getMaxChapterCount(int magicId) {
		ChapListLoader loader = new ChapListLoader();
		ChapListLoader.ChapListResult result = loader.getCachedChapList(magicId);

		if (result == null) {
			return 0;
		}

		int maxCount = 0;
		if (!StringUtil.isEmpty(result.code)
				&& result.code.equals("0")) {
			int size = (result.items == null) ? 0 : result.items.size();
			ChapterRecord m;
			int chapterFlag;

			for (int i = 0; i < size; i++) {
				m = result.items.get(i);
				chapterFlag = (StringUtil.isEmpty(m.chapterIndex)) ? 0 : Integer
						.parseInt(m.chapterIndex);
				if (maxCount < chapterFlag) {
					maxCount = chapterFlag;
				}
			}
		}

		return maxCount;
	}

	/**
	 * Returns the bookId of the first requested MAGIC item with this magicId, or 0 if none
	 * matches.
	 */
	private int findBookIdByMagicId(int magicId) {
		int size = (items == null) ? 0 : items.size();
		BookUpdateItem item;

		for (int i = 0; i < size; i++) {
			item = items.get(i);
			if (item.type == BookUpdateItem.UpdateType.MAGIC
					&& item.getIntParam("magicId") == magicId) {
				return item.bookId;
			}
		}

		return 0;
	}

	private boolean isEnabled() {
		String flag = SPHelperTemp.getInstance().getString(KEY_FLAG, "");
		return flag.equalsIgnoreCase("y");
	}

	/**
	 * A code other than "0" returns without applying anything. Magazine entries with id 0 are
	 * dropped. After a JSONException, the entries collected so far are still applied.
	 */
	private void parseUpdateResponse(String response) {
		ArrayList<BookUpdateItem> items = new ArrayList<BookUpdateItem>();

		if (!StringUtil.isEmpty(response)) {
			String code = "";
			try {
				JSONObject json = new JSONObject(response);
				
				code = json.optString("code", "");
				// "0" 表示成功
				if (!code.equals("0")) {
					return;
				}

				json = json.optJSONObject("body");

				if (json != null) {
					json.optJSONArray("ebk3");
					JSONArray magicArray = json.optJSONArray("magazine");

					JSONObject item;

					int size = (magicArray == null) ? 0 : magicArray.length();
					int id, vId;
					BookUpdateItem updateItem;

					for (int i = 0; i < size; i++) {
						item = magicArray.getJSONObject(i);
						id = item.optInt("id", 0);
						vId = item.optInt("vId", 0);

						if (id != 0) {
							updateItem = new BookUpdateItem();
							updateItem.newChapCount = vId;
							updateItem.type = BookUpdateItem.UpdateType.MAGIC;
							updateItem.putIntParam("magicId", id);

							items.add(updateItem);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		handleUpdateItems(items);
	}

	/**
	 * Also stores the provider's list in items for later lookup. For example, one NORMAL book 5
	 * and one magazine 7 give {"ebk3":[5],"magazine":[7]}.
	 */
	private String buildRequestBody() {
		if (provider == null) {
			return "";
		}

		items = provider.getUpdateItems(getMaxNum());

		int size = (items == null) ? 0 : items.size();
		if (size == 0) {
			return "";
		}

		JSONObject json = new JSONObject();
		JSONArray ebkArray = new JSONArray();
		JSONArray magicArray = new JSONArray();

		BookUpdateItem item;
		for (int i = 0; i < size; i++) {
			item = items.get(i);

			switch (item.type) {
			case MAGIC:
				int magicId = item.getIntParam("magicId");
				if (magicId != -1) {
					magicArray.put(magicId);
				}
				break;
			case NORMAL:
				ebkArray.put(item.bookId);
				break;
			}
		}

		try {
			json.put("ebk3", ebkArray);
			json.put("magazine", magicArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	private void saveConfig(int maxNum, String url, String flag) {
		SPHelperTemp.getInstance().setInt(KEY_MAX_NUM, maxNum);
		SPHelperTemp.getInstance().setString(KEY_URL, url);
		SPHelperTemp.getInstance().setString(KEY_FLAG, flag);
	}

	private void saveMagicUpdateUrl(String url) {
		SPHelperTemp.getInstance().setString(KEY_MAGIC_UPDATE_URL, url);
	}

	public void cancel() {
		cancelRequest();
		items = null;
		cancelled = true;
	}

	/**
	 * Cancels any earlier request first. It sends nothing when the check is disabled, the provider
	 * has no items, or no URL is saved.
	 */
	public void start(UpdateItemProvider provider) {
		cancelRequest();

		String url = getSavedUrl();
		if (!isEnabled()) {
			return;
		}

		this.provider = provider;
		String requestBody = buildRequestBody();

		if (StringUtil.isEmpty(requestBody) || StringUtil.isEmpty(url)) {
			return;
		}

		requestBody = "ids=" + requestBody;

		channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {

			@Override
			public void onHttpEvent(AbsHttpChannel channel, int eventType,
					Object obj) {
				// 5: 字符串结果已返回
				if (eventType == 5) {
					parseUpdateResponse((String) obj);
				}
			}
		});

		try {
			channel.getUrlString(url, requestBody.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag is compared case-insensitively. Any other flag, or a parse failure, clears all
	 * saved keys. Otherwise maxNum defaults to 0 and url to empty when absent.
	 */
	public void handleConfigResponse(String response) {
		if (StringUtil.isEmpty(response)) {
			return;
		}

		int maxNum;
		String url;
		String flag;

		try {
			JSONObject json = new JSONObject(response);

			flag = json.optString("flag");
			if (!flag.equalsIgnoreCase("y")) {
				clearSavedConfig();
				return;
			}

			maxNum = json.optInt("maxNum", 0);
			url = json.optString("url", "");

			JSONObject magaJson = json.optJSONObject("magazine");
			// A missing "magazine" object makes magaJson null, so the magazine update url is
			// saved as empty.
			String magazineUrl = (magaJson == null) ? "" : magaJson.optString("updateUrl", "");
			saveMagicUpdateUrl(magazineUrl);
			saveConfig(maxNum, url, flag);
		} catch (JSONException e) {
			e.printStackTrace();
			clearSavedConfig();
		}
	}

}
