/*
 * Binds the top-level comments of a list: each row shows author, time, text, reply and like
 * counts, and an avatar loaded asynchronously into a frame view. Tapping the header or the reply
 * count opens the comment's detail screen. Tapping the like count sends a like request whose
 * response goes to CommentLikeListener, and a long press by the author offers deletion. A
 * confirmed deletion tells the activity, removes the row and refreshes; appendItems adds later
 * pages without duplicates.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.CommentEntrance;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.booklist.detail.BaseBeanAdapter;
import com.torbedor.iReader.online.ui.booklist.detail.BookDetailOpener;
import com.torbedor.iReader.online.ui.booklist.detail.BookListRequest;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.AvatartFrameView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseBeanAdapter {

	private ListDialogHelper dialogHelper;

	private ActivityComment activity;
	private String sourceName;
    private String sourceTag;

	public CommentListAdapter(ActivityComment activity, ArrayList<BeanComment> items, String id,
							  String sourceName, String sourceTag) {
		super(activity, items, id);
		this.sourceName = sourceName;
        this.sourceTag = sourceTag;
		this.activity = activity;
	}

	@SuppressLint({"InflateParams", "SetTextI18n"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holder pattern: views are looked up once per inflated row and reused when the row is
		// recycled; a null item returns the row unbound.
		final CommentViewHolder viewHolder;
		View view = convertView;
		final CommentViewHolder finalHolder;
		if (view == null) {
			viewHolder = new CommentViewHolder();
			view = mInflater.inflate(R.layout.booklist_comment_item, null);
			viewHolder.avatar = view.findViewById(R.id.comment_avatar_iv);
			viewHolder.nameView = view.findViewById(R.id.comment_name_tv);
			viewHolder.timeView = view.findViewById(R.id.comment_time_tv);
			viewHolder.contentView = view.findViewById(R.id.comment_content_tv);
			viewHolder.replyCountView = view.findViewById(R.id.comment_num_tv);
			viewHolder.likeCountView = view.findViewById(R.id.comment_like_num_tv);
			viewHolder.detailHeadLayout = view
					.findViewById(R.id.comment_detail_head_ll);
			viewHolder.detailHeadTopLayout = view
					.findViewById(R.id.comment_detail_head_top_ll);
			view.setTag(viewHolder);
		} else {
			viewHolder = (CommentViewHolder) view.getTag();
		}
		BeanComment reply = (BeanComment) items
				.get(position);

		if (reply == null) {
			return view;
		}
		viewHolder.nameView.setText(reply.nickname);
		viewHolder.timeView.setText(BookDetailOpener.formatTime(reply.createTime));
		viewHolder.contentView.setText(reply.getContent());
		// Counts are turned into strings by concatenation, because setText given a bare int would
		// treat it as a string resource id.
		viewHolder.replyCountView.setText(reply.replyCount + "");
		viewHolder.likeCountView.setText(reply.likeCount + "");
		// The default avatar is set first, so a recycled row never keeps the previous author's
		// picture while the new one loads.
		viewHolder.avatar.setImageResource(R.drawable.profile_default_avatar);
		String cacheKey = PATH.getUsrHeadPicPath(reply.avatarUrl);
		// The cache key is stored on the view so that the load callback can tell whether the row
		// still shows this comment.
		viewHolder.avatar.setTag(R.id.bitmap_str_key, cacheKey);

		finalHolder = viewHolder;
		// The loader may answer after the row has been rebound to another comment. The bitmap is
		// applied only if it is not recycled and its key still equals the key tagged on the view,
		// and errors leave the default avatar.
		VolleyLoader.getInstance().get(reply.avatarUrl, cacheKey, new ImageListener() {

			@Override
			public void onErrorResponse(ErrorVolley arg0) {

			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {

				if (!BitmapUtil.isRecycled(response.mBitmap)
						&& response.mCacheKey.equals(finalHolder.avatar
						.getTag(R.id.bitmap_str_key))) {

					finalHolder.avatar.setImageBitmap(response.mBitmap);
				}
			}
		});

		viewHolder.avatar.setFrame(reply.avatarFrame);
		bindClickListeners(viewHolder, reply, position);
		return view;
	}

	/**
	 * Listeners are set on every bind, replacing the ones captured for the row's previous comment
	 * and position.
	 */
	private void bindClickListeners(final CommentViewHolder holder, final BeanComment reply, final int position) {
		holder.detailHeadTopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				jumpToComment(reply);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		holder.replyCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				jumpToComment(reply);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		holder.likeCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				likeComment(holder, reply);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// Only the comment's author gets the menu; the long press is consumed in every case.
		holder.detailHeadTopLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (BookDetailOpener.isSameUser(reply.userId, Account.getInstance().getUserName())) {
					showCommentMenu(reply, position);
				}
				return true;
			}
		});
	}

	/**
	 * Builds a one-item menu whose key 1 maps to delete; a click whose id is 1 deletes this
	 * comment at the given position.
	 */
	protected void showCommentMenu(final BeanComment reply, final int position) {
		final Map<Integer, String> local_dialog_items = new ArrayMap<>();
		local_dialog_items.put(1, APP.getString(R.string.local_item_delete));
		dialogHelper = new ListDialogHelper(mContext, local_dialog_items);
		OnZYItemClickListener itemClick = new OnZYItemClickListener() {

			@Override
			public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view,
									int index, long id) {
				dialogHelper.updateView(index);

				switch ((int) id) {
				case 1:
					deleteComment(reply, position);
					break;
				default:
					break;
				}
			}
		};

		dialogHelper.buildDialogSys(activity, itemClick).show();
	}

	/**
	 * Sends a like for this comment, handing the row's holder and the comment to the listener.
	 */
	private void likeComment(final CommentViewHolder holder, final BeanComment replies) {

		final BookListRequest bookListRequest = new BookListRequest();
		OnHttpsEventListener onHttpsEventListener = new CommentLikeListener(holder, replies);

		bookListRequest.likeComment(mListId, replies.id, onHttpsEventListener);

	}

	/**
	 * Event 0, a null result or bad JSON shows the failure toast. For event 5 the body is JSON,
	 * and code 0 means success, while any other code shows the server's msg. Other events are
	 * ignored.
	 */
	protected void deleteComment(final BeanComment reply, final int position) {

		final BookListRequest bookListRequest = new BookListRequest();
		OnHttpsEventListener onHttpsEventListener = new OnHttpsEventListener() {

			@Override
			public void onHttpEvent(int event, Object result) {
				
				switch (event) {
				case 0:
					APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
					break;
				case 5:
					if (result != null) {
						try {
							String jsString = (String) result;
							JSONObject jsonObject = new JSONObject(jsString);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								APP.showToast(APP.getString(R.string.booklist_detail_delete_sucess));
								// The list edit is posted to the current handler. The activity is
								// told first, then the row at the position captured at bind time
								// is removed; for example, deleting row 2 of 5 leaves 4 rows, with
								// rows 3 and 4 moving down to 2 and 3.
								APP.getCurrHandler().post(new Runnable() {
									@Override
									public void run() {
										activity.onCommentDeleted();
										items.remove(position);
										notifyDataSetChanged();
									}
								});
							} else {
								APP.showToast(jsonObject.getString("msg"));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
						}
					} else {
						APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
					}

					break;
				}
			}
		};

		bookListRequest.deleteComment(mListId, reply.id, onHttpsEventListener);
	}

	/**
	 * Opens the detail screen for this comment, carrying the list id and the source name and tag
	 * given to the constructor.
	 */
	private void jumpToComment(BeanComment reply) {
		// 4356: request code of the comment detail screen
		CommentEntrance.openCommentDetail(APP.getCurrActivity(), mListId, reply.id, sourceName,
				sourceTag, 4356);
	}

	static class CommentViewHolder {
		private AvatartFrameView avatar;
		private TextView nameView;
		private TextView timeView;
		private TextView contentView;
		private TextView replyCountView;
		TextView likeCountView;
		private LinearLayout detailHeadLayout;
		private LinearLayout detailHeadTopLayout;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	/**
	 * Seventeen dip converted to pixels, computed for each adapter from the application context.
	 */
	private int avatarSize = Util.dipToPixel2(APP.getAppContext(), 17);

	@Override
	public void appendItems(ArrayList listComments) {
		
		if (listComments != null && !listComments.isEmpty()) {
			
			if (items == null) {
				items = new ArrayList<>();
			}

			for (int i = 0; i < listComments.size(); i++) {
				BeanComment reply = (BeanComment) listComments.get(i);
				if (reply != null && !items.contains(reply)) {
					items.add(reply);
				}
			}
		}
	}

	/**
	 * Returns the backing list itself, so changes the caller makes to it change what the adapter
	 * shows.
	 */
	public ArrayList<BeanComment> getComments() {
		return items;
	}


}
