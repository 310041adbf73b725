/*
 * RecyclerView adapter for the entries inside one download, showing ChapterBean chapters and
 * CartoonPaint episodes with an edit mode for multi-select. Each item keeps its own check status
 * of 0 or 1; bound holders call back on check changes, and the adapter recounts the checked items
 * and pushes the count and all-checked state to DownloadDetailPresenter. setData carries check
 * states across list reloads, and setEditMode and selectAll reset or set them in bulk.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.presenter.DownloadDetailPresenter;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects setData to be called before the list is used: items starts null, and only getItemCount
 * and setEditMode check for that.
 */
public class DownloadDetailAdapter<T extends DownloadData> extends RecyclerView.Adapter<DownloadItemHolder> {
	private boolean              isEditMode    = false;
	private Context              context;
	private List<T>              items;
	private DownloadDetailPresenter presenter;
	/**
	 * Set only by selectAll, setEditMode and resetCheckedCount; getCheckedCount ignores it and
	 * recounts from the items.
	 */
	private int                  checkedCount;
	private static final int TYPE_VOICE_ALBUM = 1;
	private static final int TYPE_CARTOON     = 2;

	public DownloadDetailAdapter(Context context, DownloadDetailPresenter presenter) {
		this.context = context;
		this.presenter = presenter;
	}

	/**
	 * Shows the presenter's progress view only when no item has status 0, so an empty list also
	 * counts as all checked.
	 */
	private void updateSelectAllState() {
		boolean isAllChecked = true;
		for (T item : items) {
			if (item.getCheckedStatus() == 0) {
				isAllChecked = false;
				break;
			}
		}
		presenter.setProgressVisible(isAllChecked);
	}

	private void updateCheckedCount() {
		presenter.updateChapterIndex(getCheckedCount());
	}

	public void resetCheckedCount() {
		checkedCount = 0;
	}

	public int getCheckedCount() {
		int count = 0;
		for (T item : items) {
			if (item.getCheckedStatus() == 1) {
				count++;
			}
		}
		return count;
	}


	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}


	@Override
	public int getItemViewType(int position) {
		// Only VoiceAlbumInfo and CartoonPaint are tested here, so any other item, such as a
		// ChapterBean, falls back to TYPE_VOICE_ALBUM and gets a ChapterItemHolder, which
		// onBindViewHolder then casts to.
		if (items.get(position) instanceof VoiceAlbumInfo) {
			return TYPE_VOICE_ALBUM;
		} else if (items.get(position) instanceof CartoonPaint) {
			return TYPE_CARTOON;
		}
		return TYPE_VOICE_ALBUM;
	}

	public List<DownloadData> getCheckedItems() {
		List<DownloadData> chk = new ArrayList<>();
		for (T item : items) {
			if (item.getCheckedStatus() == 1) {
				chk.add(item);
			}
		}
		return chk;
	}

	public void setEditMode(boolean editMode) {
		// With no data the call returns without changing the mode.
		if (items == null) {
			return;
		}
		isEditMode = editMode;
		// Leaving edit mode unchecks every item and reports a count of 0 before the full rebind.
		if (!editMode) {
			for (T item : items) {
				item.setCheckStatus(0);
			}
			checkedCount = 0;
			presenter.updateChapterIndex(checkedCount);
		}
		notifyDataSetChanged();
	}



	@Override
	public void onBindViewHolder(DownloadItemHolder holder, int position) {
		T model = items.get(position);
		// Listeners are set again on every bind, so a recycled holder always reports for its
		// current item.
		if (model instanceof ChapterBean) {
			((ChapterItemHolder) holder).bind(holder, (ChapterBean) model, isEditMode);
			holder.setItemListener(new DownloadItemHolder.ItemActionListener<ChapterBean>() {
				@Override
				public void onCheckChanged() {
					updateCheckedCount();
					updateSelectAllState();

				}

				@Override
				public void onDelete(ChapterBean chapterBean) {
					if (chapterBean != null) {
						presenter.previewChapter(chapterBean);
					}
				}

				@Override
				public void onItemClick(ChapterBean chapterBean) {
					if (!isEditMode) {
						if (chapterBean == null) {
							return;
						}
						// Sends the IDs of all items in list order along with the tapped one;
						// every item must be a ChapterBean here, or the cast throws.
						JSONArray chapterIds = new JSONArray();
						for (T item : items) {
							chapterIds.add(((ChapterBean) item).mChapterId);
						}
						String chapterIdStr = chapterIds.toString();
						presenter.openPlayer(chapterBean.mChapterId, chapterIdStr);
					} else {
						updateCheckedCount();
						updateSelectAllState();
					}
				}
			});
		} else if (model instanceof CartoonPaint) {
			((CartoonPaintViewBinder) holder).bind(holder, (CartoonPaint) model, isEditMode);
			holder.setItemListener(new DownloadItemHolder.ItemActionListener<CartoonPaint>() {
				@Override
				public void onCheckChanged() {
					updateCheckedCount();
					updateSelectAllState();

				}

				@Override
				public void onDelete(CartoonPaint cartoonPaint) {
					if (cartoonPaint != null) {
						presenter.previewChapter(cartoonPaint);
						tracking.BookActionTracker.onCartoonPaintDelete(cartoonPaint.getBookId());
					}
				}

				@Override
				public void onItemClick(CartoonPaint cartoonPaint) {
					if (!isEditMode) {
						if (cartoonPaint == null) {
							return;
						}
						// Opens only when the cartoon ID is present; it must parse as an int, or
						// parseInt throws.
						if (!StringUtil.isEmptyNull(cartoonPaint.mCartoonId)) {
							presenter.playAudio(Integer.parseInt(cartoonPaint.mCartoonId), cartoonPaint.mPaintId, 1);
							tracking.BookActionTracker.onCartoonPaintOpen(cartoonPaint.mCartoonId, cartoonPaint.mPaintId);
						}
					} else {
						updateCheckedCount();
						updateSelectAllState();
					}
				}
			});
		}
	}


	@Override
	public DownloadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DownloadItemLayout layout = new DownloadItemLayout(context);
		switch (viewType) {
			case TYPE_VOICE_ALBUM:
				return new ChapterItemHolder(context, layout);
			case TYPE_CARTOON:
				return new CartoonPaintViewBinder(context, layout);
			default:
				return new ChapterItemHolder(context, layout);
		}
	}


	/**
	 * Sets every item to the same status and reports the total, for example 4 items give a count
	 * of 4 and deselecting gives 0; it does not call notifyDataSetChanged, so the caller must
	 * refresh the list.
	 */
	public void selectAll(boolean isSelectAll) {
		checkedCount = 0;
		for (T item : items) {
			item.setCheckStatus(isSelectAll ? 1 : 0);
			if(isSelectAll){
				checkedCount ++;
			}
		}
		presenter.updateChapterIndex(checkedCount);
	}

	/**
	 *
	 * @param detailDownloadData new data list
	 * @param hasChecked: if item is checked by default
	 */
	public void setData(List<T> detailDownloadData,boolean hasChecked) {
		// The first load, or any load after an empty list, takes the list as given and ignores
		// hasChecked.
		if(this.items == null || this.items.isEmpty()){
			this.items = detailDownloadData;
			return;
		}
		if(hasChecked){
			for (DownloadData data : detailDownloadData) {
				data.setCheckStatus(1);
			}
		}else{
			// Copies each new item's status from the first old item that checkEquals matches; for
			// old [A checked, B] and new [A', C], A' becomes checked and C keeps its own status.
			// The caller must notify the adapter afterwards.
			for (DownloadData downloadData : detailDownloadData) {
				for (DownloadData chapterBean : this.items) {
					if (downloadData.checkEquals(chapterBean)) {
						downloadData.setCheckStatus(chapterBean.getCheckedStatus());
						break;
					}
				}
			}
		}

		this.items = detailDownloadData;
	}
}
