/*
 * RecyclerView adapter for the downloaded-items list, with one row per VoiceAlbumInfo album or
 * ParserPaints cartoon, and an edit mode for choosing rows to delete. Rows keep a check status of
 * 0 or 1, and each check change recounts the list and sends the count and all-selected state to
 * DownloadPresenter. In normal mode a tap opens the item's detail page, and setData keeps earlier
 * selections when the list is reloaded. Most paths guard against a null list or presenter.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Items start null until setData is called; most members return early or return 0 in that case.
 */
public class DownloadedAdapter<T extends DownloadData> extends RecyclerView.Adapter<DownloadItemHolder> {
	private boolean              isEditMode    = false;
	private Context              context;
	private List<T>              items;
	private DownloadPresenter    presenter;
	/**
	 * Kept up to date only by selectAll, setEditMode and resetCheckedCount; getCheckedCount
	 * ignores it and recounts from the items.
	 */
	private int                  checkedCount;
	public static final int TYPE_VOICE_ALBUM = 1;
	public static final int TYPE_CARTOON     = 2;

	public DownloadedAdapter(Context context, DownloadPresenter presenter) {
		this.context = context;
		this.presenter = presenter;
	}

	/**
	 * Passes true to setEditable only when no item is unchecked; an empty list therefore also
	 * sends true.
	 */
	private void updateSelectAllState() {
		if (items == null) {
			return;
		}
		boolean isSelectAll = true;
		for (T item : items) {
			if (item.getCheckedStatus() == 0) {
				isSelectAll = false;
				break;
			}
		}
		if (presenter != null) {
			presenter.setEditable(isSelectAll);
		}
	}

	private void updateCheckedCount() {
		if (presenter != null) {
			presenter.setDownloadCount(getCheckedCount());
		}
	}

	public void resetCheckedCount() {
		checkedCount = 0;
	}

	public int getCheckedCount() {
		if (items == null) {
			return 0;
		}
		int count = 0;
		for (T item : items) {
			if (item.getCheckedStatus() == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the adapter's own list, so changes made by the caller affect what the adapter shows.
	 */
	public List<T> getItems() {
		return items;
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}


	@Override
	public int getItemViewType(int position) {
		// Rows that are neither VoiceAlbumInfo nor ParserPaints fall back to the album type.
		if (items.get(position) instanceof VoiceAlbumInfo) {
			return TYPE_VOICE_ALBUM;
		} else if (items.get(position) instanceof ParserPaints) {
			return TYPE_CARTOON;
		}
		return TYPE_VOICE_ALBUM;
	}

	public List<T> getCheckedItems() {
		List<T> chk = new ArrayList<>();
		if (items == null) {
			return chk;
		}
		for (T item : items) {
			if (item.getCheckedStatus() == 1) {
				chk.add(item);
			}
		}
		return chk;
	}

	/**
	 * With no data the call returns without changing the mode; leaving edit mode unchecks every
	 * row and reports 0 to the presenter.
	 */
	public void setEditMode(boolean editMode) {
		if (items == null) {
			return;
		}
		isEditMode = editMode;
		if (!editMode) {
			for (T item : items) {
				item.setCheckStatus(0);
			}
			checkedCount = 0;
			presenter.setDownloadCount(checkedCount);
		}
		notifyDataSetChanged();
	}



	@Override
	public void onBindViewHolder(DownloadItemHolder holder, int position) {
		T model = items.get(position);
		// Listeners are set again on each bind, so a recycled holder acts on the item now at this
		// position.
		if (model instanceof VoiceAlbumInfo) {
			((AlbumItemHolder) holder).bind(holder, (VoiceAlbumInfo) model, isEditMode);
			holder.setItemListener(new DownloadItemHolder.ItemActionListener<VoiceAlbumInfo>() {
				@Override
				public void onCheckChanged() {
					updateCheckedCount();
					updateSelectAllState();

				}

				@Override
				public void onDelete(VoiceAlbumInfo albumInfo) {
					if (albumInfo == null) {
						return;
					}
					if (presenter != null) {
						presenter.confirmDelete(albumInfo);
					}
				}

				@Override
				public void onItemClick(VoiceAlbumInfo voiceAlbumInfo) {
					if (!isEditMode) {
						if (voiceAlbumInfo == null)
							return;
						// The album type must be an int string; an empty value returns early, and
						// a value that does not parse is silently ignored, so nothing opens.
						if (StringUtil.isEmpty(voiceAlbumInfo.mAlbumType))
							return;
						try {
							int type = Integer.parseInt(voiceAlbumInfo.mAlbumType);
							if (presenter != null) {
								presenter.openDetail(String.valueOf(voiceAlbumInfo.mVoiceAlbumId), voiceAlbumInfo.mAlbumName, type, false);
							}
						} catch (Exception ignored) {
						}
					} else {
						updateCheckedCount();
						updateSelectAllState();
					}
				}
			});
		} else if (model instanceof ParserPaints) {
			((CartoonItemHolder) holder).bind(holder, (ParserPaints) model, isEditMode);
			holder.setItemListener(new DownloadItemHolder.ItemActionListener<ParserPaints>() {
				@Override
				public void onCheckChanged() {
					updateCheckedCount();
					updateSelectAllState();

				}

				@Override
				public void onDelete(ParserPaints parserPaints) {
					if (parserPaints == null) {
						return;
					}
					if (presenter != null) {
						presenter.confirmDelete(parserPaints);
					}
					tracking.BookActionTracker.onCartoonDelete();
				}

				@Override
				public void onItemClick(ParserPaints parserPaints) {
					if (!isEditMode) {
						if (parserPaints == null) {
							return;
						}
						// Tracks the open before the presenter is checked, so the event is
						// recorded even when no presenter is set.
						tracking.BookActionTracker.onCartoonOpen(parserPaints.mCartoonId, parserPaints.mCartoonName);
						if (presenter != null) {
							presenter.openDetail(parserPaints.mCartoonId, parserPaints.mCartoonName, 28, false);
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
				return new AlbumItemHolder(context, layout);
			case TYPE_CARTOON:
				return new CartoonItemHolder(context, layout);
			default:
				return new AlbumItemHolder(context, layout);
		}
	}


	/**
	 * The stored count is reset before the null check, so with no data it becomes 0 but nothing is
	 * sent to the presenter; the list is not refreshed here.
	 */
	public void selectAll(boolean isSelectAll) {
		checkedCount = 0;
		if (items == null) {
			return;
		}
		for (T item : items) {
			item.setCheckStatus(isSelectAll ? 1 : 0);
			if (isSelectAll) {
				checkedCount++;
			}
		}
		presenter.setDownloadCount(checkedCount);
	}

	public void setData(List<T> detailDownloadData, boolean hasChecked) {
		// The first load, or any load after an empty list, takes the list as given and ignores
		// hasChecked.
		if (this.items == null || this.items.isEmpty()) {
			this.items = detailDownloadData;
			return;
		}
		if (hasChecked) {
			for (DownloadData data : detailDownloadData) {
				data.setCheckStatus(1);
			}
		} else {
			// Copies each new row's status from the first old row that checkEquals matches; rows
			// with no match keep their own status. The caller must notify the adapter to redraw.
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
