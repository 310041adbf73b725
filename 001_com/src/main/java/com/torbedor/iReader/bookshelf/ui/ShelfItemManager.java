/*
 * Holds shelf items in two ConcurrentHashMaps keyed by each book's lastReadTime: all items in
 * itemMap, and folder-class items also in folderMap. Mutating methods are synchronized on the
 * singleton. They keep folderMap a subset by adding only keys present in itemMap and by dropping
 * removed items from both maps. addItem records the latest addition in lastAddedId. Count
 * listeners are called on the main thread after each successful add or remove and after every
 * clear. Queries return snapshot lists or derived flags, and a mode value is stored alongside.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Handler;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of the bookshelf items currently held (for example a selection), keyed by
 * id, with folders tracked in a second map that holds a subset of the same keys.
 */
public class ShelfItemManager {

	public interface CountChangeListener {
		void onCountChanged(int count);
	}

	private static ShelfItemManager instance;

	public boolean editing;
	/**
	 * Keys are the books' booklist row ids (lastReadTime, which the adapters look up), the same keys removeById and updateItemFields look up.
	 */
	private ConcurrentHashMap<Long, BookShelfBook> itemMap = new ConcurrentHashMap<>();
	private ConcurrentHashMap<Long, BookShelfBook> folderMap = new ConcurrentHashMap<>();
	/**
	 * -1 means no recorded addition; addItem sets it and removing that id resets it.
	 */
	private long lastAddedId = -1;

	/**
	 * Guarded by the synchronized methods; registering a listener twice makes it fire twice per
	 * change, and removal drops one occurrence.
	 */
	private final LinkedList<CountChangeListener> countListeners = new LinkedList<>();
	private ShelfMode mode = ShelfMode.Normal;
	private ShelfItemManager() {
	}

	/**
	 * Each listener gets its own posted Runnable that reads the size when it runs, so two quick
	 * additions can deliver the final count twice instead of 1 then 2.
	 */
	private synchronized void notifyCountChanged() {
		Handler handler = new Handler(APP.getAppContext().getMainLooper());
		for (final CountChangeListener countListener : countListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    countListener.onCountChanged(itemMap.size());
                }
            });
		}
	}

	/**
	 * Checks again inside the class lock so two racing first calls build one instance.
	 */
	public static ShelfItemManager getInstance() {
		if (instance == null) {
			synchronized (ShelfItemManager.class) {
				if (instance == null) {
					instance = new ShelfItemManager();
				}
			}
		}
		return instance;
	}
	/**
	 * Drops folder status only; the item stays in itemMap and listeners are not told, since the
	 * reported count is itemMap's.
	 */
	public synchronized void removeFolder(Long id) {
		if (folderMap.containsKey(id)) {
			folderMap.remove(id);
		}
	}
	public synchronized void removeById(Long id) {
		if (itemMap.containsKey(id)) {
	        if (lastAddedId == id) {
	        	lastAddedId = -1;
	        }
			itemMap.remove(id);
			if (folderMap.containsKey(id)) {
				folderMap.remove(id);
			}

			notifyCountChanged();
		}
	}

	/**
	 * Looks the entry up by the item's lastReadTime, so any object with the same key removes the
	 * stored one; returns false for null or an unknown key.
	 */
	public synchronized boolean removeItem(BookShelfBook item) {
		if (item == null) 
			return false;
		long id = item.lastReadTime;
		if (itemMap.containsKey(id)) {
			if (lastAddedId == id) {
				lastAddedId = -1;
			}

			itemMap.remove(id);
            if (folderMap.containsKey(id)) {
                folderMap.remove(id);
            }

			notifyCountChanged();
			return true;
		}
		return false;
	}

	public synchronized void removeCountListener(CountChangeListener listener) {
		this.countListeners.remove(listener);
	}
	public synchronized void setMode(ShelfMode mode) {
		this.mode = mode;
	}

	/**
	 * Copies three fields into the stored instance so existing holders see them; a changed
	 * bookClass does not update folderMap, and unknown keys are ignored.
	 */
	public synchronized void updateItemFields(BookShelfBook item) {
		if (item == null || itemMap == null) {
			return;
		}
		BookShelfBook book = itemMap.get(item.lastReadTime);
		if (book == null) {
			return;
		}
		book.maxSize = item.maxSize;
		book.bookClass = item.bookClass;
		book.minSize = item.minSize;
	}

    /**
     * Registers an existing item as a folder; does nothing if the item is not already in itemMap
     * or its class is not a folder-type shelf class.
     */
    public synchronized void addFolder(BookShelfBook item) {
        if (item != null) {
            long id = item.lastReadTime;
            if (!folderMap.containsKey(id) && itemMap.containsKey(id)) {
                if (DBAdapter.isFolderTypeBookShelf(item.bookClass)) {
                    folderMap.put(id, item);
                }
            }
        }
    }

	/**
	 * The first item per key wins: adding key 5 returns true and the count becomes 1, while adding
	 * another item with key 5 returns false and changes nothing.
	 */
	public synchronized boolean addItem(BookShelfBook item) {
		if (item == null) {
			return false;
		}
		long id = item.lastReadTime;
		if (!itemMap.containsKey(id)) {
			lastAddedId = id;
			itemMap.put(lastAddedId, item);
			if (DBAdapter.isFolderTypeBookShelf(item.bookClass)) {
				folderMap.put(id, item);
			}

			notifyCountChanged();
			return true;
		}
		return false;
	}

	public synchronized void addCountListener(CountChangeListener listener) {
		countListeners.add(listener);
	}

	public synchronized void clear() {
		itemMap.clear();
		folderMap.clear();
		notifyCountChanged();
	}

	/**
	 * A new list each call, in the map's iteration order rather than insertion order.
	 */
	public synchronized List<Long> getIds() {
		List<Long> ret = new ArrayList<>();
		for (Map.Entry<Long, BookShelfBook> entry : itemMap.entrySet()) {
			ret.add(entry.getKey());
		}
		return ret;
	}

	public synchronized List<BookShelfBook> getItems() {
		List<BookShelfBook> ret = new ArrayList<>();
		for (Map.Entry<Long, BookShelfBook> entry : itemMap.entrySet()) {
			ret.add(entry.getValue());
		}
		return ret;
	}

    private static final int MAX_SHARE_COUNT = 100;

	/**
	 * Skips items whose bookId prints as "0". The cap is checked before adding, so exactly 100
	 * eligible items are all returned without a toast, while 150 stop at the 101st, show the toast
	 * once and return 100.
	 */
	public synchronized ArrayList<BookShelfBook> getShareItems() {
		ArrayList<BookShelfBook> ret = new ArrayList<>();
		for (Map.Entry<Long, BookShelfBook> entry : itemMap.entrySet()) {
			BookShelfBook item = entry.getValue();
			String bookIdStr = String.valueOf(item.bookId);
            if ("0".equalsIgnoreCase(bookIdStr))
                continue;
            if (ret.size() >= MAX_SHARE_COUNT) {
                APP.showToast(APP.getString(R.string.bookshelf_share_most_book));
                break;
            }
			ret.add(item);
		}
		return ret;
	}

	public synchronized int getItemCount() {
		return itemMap == null ? 0 : itemMap.size();
	}

	public synchronized int getFolderCount() {
		return folderMap.size();
	}

    /**
     * Shallow: a new map holding the same BookShelfBook objects.
     */
    public ConcurrentHashMap<Long, BookShelfBook> copyItemMap() {
        ConcurrentHashMap<Long, BookShelfBook> itemMapCopy = new ConcurrentHashMap<>();
        itemMapCopy.putAll(itemMap);
        return itemMapCopy;
    }

    /**
     * The live map; writes through it bypass folderMap, lastAddedId and the listeners.
     */
    public ConcurrentHashMap<Long, BookShelfBook> getItemMap() {
        return itemMap;
    }

	public synchronized int getSize() {
		return itemMap.size();
	}

	public long getLastId() {
		return lastAddedId;
	}

	public synchronized LinkedList<BookShelfBook> getItemList() {
		LinkedList<BookShelfBook> list = new LinkedList<>();
		for (BookShelfBook each : itemMap.values()) {
			list.add(each);
		}
		return list;
	}

    /**
     * First in ConcurrentHashMap iteration order, not the first added; -1 when empty.
     */
    public long getFirstId() {
        if (itemMap == null) {
            return -1;
        }
        for (BookShelfBook each : itemMap.values()) {
            if (each != null) {
                return each.lastReadTime;
            }
        }
        return -1;
    }

    public int getItemCountOrZero() {
        if (itemMap == null) {
            return 0;
        }
        return itemMap.size();
    }

    /**
     * For three items of types 1, 26 and 27 the result is 1.
     */
    public int getBookCount() {
        if (itemMap == null) {
            return 0;
        }
        int count = 0;
        for (BookShelfBook each : itemMap.values()) {
            if (each != null) {
                // 26 and 27 are chapter-pack book types
                if (each.bookType != 26 && each.bookType != 27) {
                    ++count;
                }
            }
        }
        return count;
    }
    
	public synchronized ShelfMode getMode() {
		return mode;
	}

	public synchronized boolean containsId(Long id) {
		return itemMap.containsKey(id);
	}

    /**
     * True when each item has bookId 0 or bookType 29, and also for an empty map.
     */
    public boolean isAllEmpty() {
        if (itemMap == null) {
            return false;
        }
        for (BookShelfBook each : itemMap.values()) {
            if (each == null || (each.bookId != 0 && each.bookType != 29)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares shelf book ids with the book of the voice player's current chapter; false when no
     * chapter is loaded.
     */
    public boolean isPlayingBookInShelf() {
        if (itemMap == null) {
            return false;
        }
        ChapterBean chapterBean = VoicePlayer.getInstance().currentChapter;
        if (chapterBean != null) {
            long playBookId = chapterBean.mBookId;
            for (BookShelfBook each : itemMap.values()) {
                if (each != null && each.bookId == playBookId)  {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Every item needs type 26 or 27 and a positive bookId; an empty map gives true.
     */
    public boolean isAllChapterPacks() {
        if (itemMap == null) {
            return false;
        }
        for (BookShelfBook each : itemMap.values()) {
            if (each == null || (each.bookType != 26 && each.bookType != 27) || each.bookId <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Items with bookId 0 are skipped: {0, type 1} plus {7, type 26} gives true, and adding {9,
     * type 1} gives false.
     */
    public boolean isAllChapterPacksOrEmpty() {
        if (itemMap == null) {
            return false;
        }
        for (BookShelfBook each : itemMap.values()) {
            if (each != null && each.bookId == 0) {
                continue;
            }
            if (each == null || (each.bookType != 26 && each.bookType != 27) || each.bookId <= 0) {
                return false;
            }
        }
        return true;
    }
    
    public boolean isSelectionEmpty() {
        return false;
    }
    
}
