/*
 * Fills a list-style shelf view by drawing each position as a BookImageView, reading the entry
 * from the BookshelfSyncManager singleton and the selection state from the ShelfItemManager
 * singleton. getView reuses or creates the view and hides it when the entry has no FolderInfo. It
 * then binds either a single book (types 5 and 1) or a folder (type 2) that shows up to four
 * covers. The selection methods turn a position or folder name into select/unselect calls on
 * ShelfItemManager, and call notifyDataSetChanged only when one of them reports a change, so
 * getView redraws the new state.
 */
package com.torbedor.iReader.bookshelf.ui2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.FolderInfo;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.BaseShelfFragment;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui2.BookImageView.ImageStatus;
import com.torbedor.iReader.bookshelf.ui2.BookListNameDialog;
import com.torbedor.iReader.bookshelf.ui2.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui2.NoteCallback;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

import app.lifecycle.ClickCallback;
import app.lifecycle.FolderAdapter;

public class ShelfAdapter extends BookListNameDialog implements FolderAdapter, NoteCallback, ClickCallback {

	private static final int VIEW_TYPE_BOOK = 0;
	private static final int VIEW_TYPE_FOLDER = 1;
	private Context context;
	/**
	 * Positions are never negative, so this starting value hides no slot until setHiddenPosition
	 * stores a real position.
	 */
	private int hiddenPosition = -100;
	private int cachedPosition = -1;
	private boolean useNewStyle = DeviceUtil.isNewStyle();
	BaseShelfFragment fragment;

	public ShelfAdapter(Context context, BaseShelfFragment fragment) {
		super();
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_BOOK;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookImageView view;
		// A new view gets a fixed height of 172 dip, converted to pixels. A recycled view has its
		// cover animations stopped first, so they do not carry over onto the new content.
		if (convertView == null) {
			view = new BookImageView(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dipToPixel2(172));
			view.setId(R.id.iv_item_view);
			view.setLayoutParams(lp);
		} else {
			view = (BookImageView) convertView;
			view.stopCoverAnimations();
		}
		BookshelfSyncManager.ShelfEntry entry = BookshelfSyncManager.getInstance().getItem(position);
		FolderInfo info = entry == null ? null : entry.info;
		// With no entry or no info the view is still returned, but invisible, so the slot keeps
		// its place in the grid.
		if (info == null) {
			view.setVisibility(View.INVISIBLE);
			return view;
		} else {
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
		int type = info.type;
		// This tag becomes the content description at the end of getView. It stays empty when the
		// type matches no case.
		String sensorsDataTrackViewOnClick = "";
		BookShelfBook item = null;
		view.setPlaceholder(R.drawable.bookshelf__folder_item_view__background);
		// type 5 is the plus entry, drawn like a single book; type 2 is a folder
		switch (type) {
		// Case 5 clears the offsets, sets the plus tag and falls into case 1, where the empty
		// check keeps that tag instead of the ebook tag.
		case 5:
			view.clearAnimOffsets();
			sensorsDataTrackViewOnClick = "bookshelf_plus_cover";
		case 1:
			if ("".equals(sensorsDataTrackViewOnClick)) {
				sensorsDataTrackViewOnClick = "bookshelf_ebook_cover";
			}
			// The book previously drawn in slot 0 of a recycled view is remembered, so offsets are
			// cleared only when a different book is bound.
			int preBookId = -1;
			if (view.getBookItem(0) != null) {
				preBookId = view.getBookItem(0).bookId;
			}
			view.resetState();
			view.setFolderMode(false);
			item = entry.book;
			if (item != null) {
				sensorsDataTrackViewOnClick += "/" + item.bookName;
				if (item.bookId != preBookId) {
					view.clearAnimOffsets();
				}
				// Type 13 books get only a styled bottom label. Every other book gets its name,
				// progress text and event info.
				if (item.bookType == 13) {
					view.setBottomLabelStyled(new BookShelfManager(), APP.getString(R.string.book_net_text_new), R.color.color_80333333);
				} else {
					view.setTopLabelText(new BookShelfManager(), item.bookName);
					setProgressText(view, item);
					item.fillEventInfo("book", position, "书封样式", "书架二级");
					view.setItemEvent(item);
				}
				view.addBookItemIfRoom(item);
				// In either edit mode, type 13 books are hidden. Other books show Selected when
				// ShelfItemManager holds their lastReadTime as an id, and Edit otherwise.
				if ((ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfItemManager.getInstance().getMode() == ShelfMode.Eidt_Drag)) {
					if (item.bookType == 13) {
						view.setVisibility(View.INVISIBLE);
					} else {
						if (ShelfItemManager.getInstance().containsId(item.lastReadTime)) {
							ShelfItemManager.getInstance().updateSelected(item);
							view.setImageStatus(ImageStatus.Selected);
						} else {
							view.setImageStatus(ImageStatus.Edit);
						}
					}
				} else {
					// Outside edit mode, a type 13 view hidden during an earlier edit-mode bind is
					// shown again.
					view.setImageStatus(ImageStatus.Normal);
					if (item.bookType == 13) {
						view.setVisibility(View.VISIBLE);
					}
				}
				// A type 12 book whose alias equals the cover path built from its uuid gets an
				// empty cover path. A single book binds into slot 10, while folders use slots 0 to
				// 3.
				String bookPath = PATH.getBookCoverPath(item.uuid);
				String coverPath = item.bookType == 12 && bookPath.equals(item.bookAlias) ? "" : item.bookAlias;
				view.bindBookItem(context, 10, BitmapUtil.getCoverType(item.bookType), coverPath, item.isTop, false, item.isLocked, item.isSelected);
			}
			break;
		// A folder's title and top label both come from its name, and title clicks go to this
		// adapter as the ClickCallback.
		case 2:
			preBookId = -1;
			if (view.getBookItem(0) != null) {
				preBookId = view.getBookItem(0).bookId;
			}
			view.resetState();
			view.setFolderMode(true);
			view.setTitleText(info.name);
			view.setTopLabelText(new BookShelfManager(), info.name);
			view.setTitleClickListener(this);
			if (ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfItemManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
				view.setImageStatus(ImageStatus.Edit);
			} else {
				view.setImageStatus(ImageStatus.Normal);
			}
			// A null list counts as 0 books. The "共N本" label uses the list size, so null entries
			// are included in N.
			CopyOnWriteArrayList<BookShelfBook> collection = BookshelfSyncManager.getInstance().getFolderBooks(info.name);
			int size = collection == null ? 0 : collection.size();
			boolean replace = true;
			int countNewBooks = 0;
			view.setBottomLabel(new BookShelfManager(), "共" + size + "本");
			for (int i = 0; i < size; i++) {
				item = collection.get(i);
				if (item == null)
					continue;
				// This counts folder books whose lastReadTime is in the selection set, and the
				// count is passed to setUnreadCount.
				if (ShelfItemManager.getInstance().containsId(item.lastReadTime)) {
					if (item != null)
						ShelfItemManager.getInstance().updateSelected(item);
					countNewBooks++;
				}
				// Only indices 0 to 3 are drawn, each into the slot with the same number. With 6
				// books, covers 0 to 3 are shown and the label reads 共6本. A null at one of those
				// indices leaves its slot unbound.
				if (i <= 3) {
					String bookPath = PATH.getBookCoverPath(item.uuid);
					// Unlike the single-book branch, the adjusted alias is written back into the
					// book object itself.
					item.bookAlias = item.bookType == 12 && bookPath.equals(item.bookAlias) ? "" : item.bookAlias;
					// If any of the first four books was the one in slot 0 before, replace becomes
					// false and the existing offsets are kept.
					if (preBookId == item.bookId) {
						replace = false;
					}
					view.addBookItemIfRoom(item);
					item.fillEventInfo("book", position, "书封样式", "书架二级");
					view.setItemEvent(item);
					switch (i) {
					case 0:
						view.bindBookItem(context, 0, BitmapUtil.getCoverType(item.bookType), item.bookAlias, item.isTop, false, item.isLocked, item.isSelected);
						break;
					case 1:
						view.bindBookItem(context, 1, BitmapUtil.getCoverType(item.bookType), item.bookAlias, item.isTop, false, item.isLocked, item.isSelected);
						break;
					case 2:
						view.bindBookItem(context, 2, BitmapUtil.getCoverType(item.bookType), item.bookAlias, item.isTop, false, item.isLocked, item.isSelected);
						break;
					case 3:
						view.bindBookItem(context, 3, BitmapUtil.getCoverType(item.bookType), item.bookAlias, item.isTop, false, item.isLocked, item.isSelected);
						break;
					default:
						break;
					}
				}
			}
			if (replace) {
				view.clearAnimOffsets();
			}
			sensorsDataTrackViewOnClick = "bookshelf_folder_cover";
			view.setUnreadCount(countNewBooks);
			break;
		}
		Util.setContentDesc(view, sensorsDataTrackViewOnClick);
		// For a folder, item holds the last element read from its list, so this hidden-position
		// check also runs for folders whose last book is non-null and not type 13.
		if (item != null && item.bookType != 13) {
			if (hiddenPosition == position) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		// Only on API level 15 exactly is the first slot forced to redraw.
		if (position == 0 && Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 == Build.VERSION.SDK_INT) {
			view.invalidate();
		}
		return view;
	}

	@Override
	public int getHiddenPosition() {
		return hiddenPosition;
	}

	@Override
	public void setHiddenPosition(int position) {
		hiddenPosition = position;
	}

	public void clearContext() {
		context = null;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		// An empty shelf still reports one slot, which getView draws invisible whenever getItem(0)
		// yields no info.
		int size = BookshelfSyncManager.getInstance().getShelfSize();
		return size == 0 ? 1 : size;
	}

	@Override
	public boolean isSelectable(int position) {
		BookshelfSyncManager.ShelfEntry entry = BookshelfSyncManager.getInstance().getItem(position);
		FolderInfo info = entry == null ? null : entry.info;
		// Types 1, 3 and 2 can be selected. The plus entry (5), any other type and a missing entry
		// cannot.
		return info != null && (info.type == 1 || info.type == 3 || info.type == 2);
	}

	@Override
	public int getItemCount() {
		return getCount();
	}

	@Override
	public boolean isItemSelected(int position) {
		BookshelfSyncManager.ShelfEntry entry = BookshelfSyncManager.getInstance().getItem(position);
		if (entry == null)
			return false;
		// A folder counts as selected when every non-null book in it is selected, so an empty
		// folder returns true.
		if (BookshelfSyncManager.isFolder(entry)) {
			CopyOnWriteArrayList<BookShelfBook> collection = BookshelfSyncManager.getInstance().getFolderBooks(entry.info.name);
			int size = collection == null ? 0 : collection.size();
			for (int i = 0; i < size; i++) {
				BookShelfBook item = collection.get(i);
				if (item != null && !ShelfItemManager.getInstance().containsId(item.lastReadTime)) {
					return false;
				}
			}
			return true;
		}
		BookShelfBook book = entry.book;
		return book != null && ShelfItemManager.getInstance().containsId(book.lastReadTime);
	}

	@Override
	public void setItemSelected(int position, boolean isSelected) {
		BookshelfSyncManager.ShelfEntry entry = BookshelfSyncManager.getInstance().getItem(position);
		if (entry == null)
			return;
		boolean changed = false;
		if (BookshelfSyncManager.isFolder(entry)) {
			CopyOnWriteArrayList<BookShelfBook> collection = BookshelfSyncManager.getInstance().getFolderBooks(entry.info.name);
			int size = collection == null ? 0 : collection.size();
			for (int i = 0; i < size; i++) {
				BookShelfBook item = collection.get(i);
				// Every book is passed to select or unselect, and one reported change is enough to
				// trigger a redraw.
				if (item != null && ((isSelected ? ShelfItemManager.getInstance().select(item) : ShelfItemManager.getInstance().unselect(item))))
					changed = true;
			}
		} else {
			changed = isSelected ? ShelfItemManager.getInstance().select(entry.book) : ShelfItemManager.getInstance().unselect(entry.book);
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void selectAllInFolder(String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		CopyOnWriteArrayList<BookShelfBook> collection = BookshelfSyncManager.getInstance().getFolderBooks(name);
		int size = collection == null ? 0 : collection.size();
		// If at least one book is unselected, every book is selected. Otherwise every book is
		// unselected. For example, with 3 books of which 2 are selected, all 3 get selected. With
		// all 3 already selected, all 3 get unselected.
		boolean isCheckAll = false;
		for (int i = 0; i < size; i++) {
			BookShelfBook item = collection.get(i);
			if (item != null && !ShelfItemManager.getInstance().containsId(item.lastReadTime)) {
				isCheckAll = true;
				break;
			}
		}
		boolean changed = false;
		for (int i = 0; i < size; i++) {
			BookShelfBook item = collection.get(i);
			if ((item != null && ((isCheckAll ? ShelfItemManager.getInstance().select(item) : ShelfItemManager.getInstance().unselect(item)))))
				changed = true;
		}
		// Tracking events and the redraw happen only when something changed, so an empty folder
		// does nothing.
		if (changed) {
			if (isCheckAll) {
				SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "文件夹内全选");
				BehaviorTracker.trackEvent("choose_file", "", "", "", "", "edit");
			} else {
				SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "文件夹内取消全选");
			}
			notifyDataSetChanged();
		}
	}

}
