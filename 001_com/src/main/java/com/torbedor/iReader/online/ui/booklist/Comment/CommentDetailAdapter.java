/*
 * Binds a list of top-level replies, each row showing its own text plus its loaded child replies
 * stacked in a container, and a load-more footer while the server reports more children than are
 * loaded. pageByPosition remembers, per list position, the last page of children fetched. The
 * footer click requests the next page, merges the new children and refreshes. The author of a
 * reply can long-press it to get a one-item delete menu, whose request is answered by
 * DeleteReplyListener, which edits items, pageByPosition and the parent's children. setParentReply
 * supplies the reply list used to name whom a nested child answered.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.online.ui.booklist.detail.BaseBeanAdapter;
import com.torbedor.iReader.online.ui.booklist.detail.BookDetailOpener;
import com.torbedor.iReader.online.ui.booklist.detail.BookListRequest;
import com.torbedor.iReader.online.ui.booklist.detail.BooklistJsonParser;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDetailAdapter extends BaseBeanAdapter {

	private ListDialogHelper dialogHelper;

	/**
	 * Pixel sizes are computed once, when the class loads, from the application context; the
	 * footer is four spacings tall, so 8dp of spacing gives a 32dp footer.
	 */
	private static final int itemSpacing = Util.dipToPixel2(APP.getAppContext(), 8);
	private static final int footerHeight = itemSpacing * 4;
	private static final int smallPadding = Util.dipToPixel2(APP.getAppContext(), 6);
	/**
	 * Maps a list position to the last page of child replies loaded for it: bindReplies puts 1
	 * when a footer first appears, and a successful page load stores the new page. Because the
	 * keys are positions and not reply ids, deleting a top-level row must shift the keys after it.
	 */
	ArrayMap<Integer, Integer> pageByPosition = new ArrayMap<>();
	ActivityCommentDetail activity;
	/**
	 * Source of subReplies used to look up the nickname of the reply a child answers; while this
	 * is null, such children show an empty name.
	 */
	private BeanCommentReplies parentReply;

	public CommentDetailAdapter(ActivityCommentDetail activity, ArrayList<BeanCommentReplies> items, String el, String id) {

		super(activity, items, id);
		this.activity = activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates the row and caches its views in a holder on first use, then reuses them for
		// recycled rows; a null item returns the row without binding it.
		final DetailViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new DetailViewHolder();
			view = mInflater.inflate(R.layout.booklist_comment_detail_item, null);
			holder.timeView = view.findViewById(R.id.comment_time_tv);
			holder.iconView = view.findViewById(R.id.comment_iv);
			holder.contentView = view.findViewById(R.id.comment_content_tv);
			holder.childContainer = view
					.findViewById(R.id.child_coment_container_ll);

			view.setTag(holder);
		} else {
			holder = (DetailViewHolder) view.getTag();
		}
		BeanCommentReplies reply = (BeanCommentReplies) items
				.get(position);

		if (reply == null) {
			return view;
		}

		holder.timeView.setText(BookDetailOpener.formatTime(reply.createTime));
		holder.contentView.setText(reply.nickname + " : " + reply.getContent());

		bindReplies(holder, reply, position);
		bindClickListeners(holder, reply, position);
		return view;
	}

	private void bindReplies(DetailViewHolder holder, BeanCommentReplies reply, int  position) {
		// Recycled rows still hold the child views of the item they showed before, so the
		// container is cleared before every bind.
		holder.childContainer.removeAllViews();
		int totalCount = reply.replies.size();
		if (totalCount > 0) {
			for (BeanCommentReplies child : reply.replies) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = itemSpacing;
				holder.childContainer.addView(createReplyView(reply, child, position), params);
			}
		}
		// The footer appears only when the server count exceeds what is loaded. For example,
		// replyCount 12 with 3 loaded children adds it, and since a new entry starts at page 1,
		// the first click asks for page 2.
		if (reply.replyCount > totalCount) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = itemSpacing;
			params.height = footerHeight;
			holder.childContainer.addView(createLoadMoreFooter(reply, position, holder), params);
			// Set only when absent, so rebinding a row after scrolling keeps the page already
			// reached.
			if (pageByPosition.get(position) == null) {
				pageByPosition.put(position, 1);
			}
		}

	}

	/**
	 * Builds the load-more footer. Its click fetches the next page of children for this reply and
	 * merges it, and the response is handled only for event 5 with a non-null result string.
	 */
	private LinearLayout createLoadMoreFooter(final BeanCommentReplies reply, final int position, DetailViewHolder holder) {
		LinearLayout more = (LinearLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.booklist_channel_footerview, null);
		ImageView progress = more.findViewById(R.id.load_more_progress);
		progress.setVisibility(View.GONE);
		more.setTag(position);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// Reads the page that bindReplies stored before showing this footer, and asks for
				// the page after it.
				final int nextPage = pageByPosition.get(position) + 1;
				BookListRequest request = new BookListRequest();
				request.loadReplies(reply.id, nextPage, new OnHttpsEventListener() {
					@Override
					public void onHttpEvent(int event, Object obj) {
						if (event == 5 && obj != null) {
							String result = (String) obj;
							try {
								JSONObject jsObj = new JSONObject(result);
								JSONArray replyList = new JSONArray();
								// The response is used only when msg equals OK, ignoring case; the
								// children are read from body.reply_list.
								if ("OK".equalsIgnoreCase(jsObj.getString("msg"))) {
									JSONObject body = jsObj.optJSONObject("body");
									replyList = body.optJSONArray("reply_list");

									if (replyList != null) {
										// An empty page means no more children exist, so
										// replyCount is lowered to the loaded count (a size is
										// never negative, so this equals the size). On the next
										// bind the footer test fails and the footer goes away; for
										// example, 12 reported with 5 loaded becomes 5.
										if (replyList.length() == 0) {
											int realCount = reply.replies.size();
											reply.replyCount = realCount > 0 ? realCount : 0;
											// Adapter changes are posted to the main handler, as
											// notifyDataSetChanged has to run on the UI thread.
											IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
												@Override
												public void run() {
													notifyDataSetChanged();
												}
											});
										} else {
											// Parsing happens in the callback, while the list
											// edits below run on the main thread.
											final ArrayList<BeanCommentReplies> list = BooklistJsonParser.parseReplies(replyList);
											IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
												@Override
												public void run() {

													if (list != null) {
														// The page is advanced only once a parsed list
														// exists, so a page that fails to parse is requested
														// again on the next click.
														pageByPosition.put(position, nextPage);

														for (int i = 0; i < list.size(); i++) {
															BeanCommentReplies reply2 = list.get(i);
															// Skips nulls and children already present by
															// equals, so a reply inserted locally by addReply,
															// or one repeated across pages, is not shown twice.
															if (reply2 != null && !reply.replies.contains(reply2)) {
																reply.replies.add(reply2);
															}
														}

														notifyDataSetChanged();
													}
												}
											});
										}
									}
								}
							} catch (Exception exception) {
							}
						}

					}
				});
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		more.setBackgroundResource(R.drawable.booklist_comment_more_selector);
		TextView moreTV = more.findViewById(R.id.load_more_text);
		moreTV.setText(APP.getString(R.string.booklist_detail_load_more));
		moreTV.setTextSize(13);
		moreTV.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
		moreTV.setGravity(Gravity.CENTER);

		return more;
	}

	/**
	 * Builds the text view for one child; comment is the top-level reply that owns it, and reply
	 * is the child itself.
	 */
	private TextView createReplyView(final BeanCommentReplies comment, final BeanCommentReplies reply, final int position) {
		TextView replyView = new TextView(APP.getAppContext());
		replyView.setTextSize(13);
		replyView.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
		replyView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		replyView.setTextColor(APP.getResources().getColor(R.color.color_common_text_tertiary));


		// A child whose parentId is the top-level id answers that reply directly and shows only
		// its own name. Otherwise its parent is looked up among parentReply's subReplies to show
		// whom it answers, and the name stays empty when no match is found.
		if (comment.id.equals(reply.parentId)) {
			replyView.setText(reply.nickname + " : " + reply.getContent());
		} else {
			String parentNickName = "";
			if (parentReply != null && parentReply.subReplies != null) {
				for (BeanCommentReplies tempReply : parentReply.subReplies) {
					if (reply.parentId.equals(tempReply.id)) {
						parentNickName = tempReply.nickname;
						break;
					}
				}
			}

			replyView.setText(reply.nickname + " " + APP.getString(R.string.booklist_detail_comment_reply) + " " + parentNickName + " : "
					+ reply.getContent());

		}
		// Tapping a child passes the child itself, not the top-level reply, to prepareReply, along
		// with the row position.
		replyView.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				activity.prepareReply(reply, position);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		// Only the child's author gets the delete menu, marked as a child and with its top-level
		// owner as parent; the long press is consumed either way, so no click follows.
		replyView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (BookDetailOpener.isSameUser(reply.userId,Account.getInstance().getUserName())) {
					showReplyMenu(reply, position, true, comment);
				}
				return true;
			}
		});
		return replyView;
	}
	
	/**
	 * Increments the reported count and inserts the new reply first among the row's children.
	 * Count and list grow together, so the footer test is unchanged. It does not refresh the list
	 * itself.
	 */
	public void addReply(int position, BeanCommentReplies reply) {
		BeanCommentReplies parReply = (BeanCommentReplies) items.get(position);
		parReply.replyCount++;
		parReply.replies.add(0, reply);
	}

	/**
	 * An avatar tap starts a reply to the top-level item. A long press on its text by its author
	 * opens the delete menu as a non-child, so a deletion removes the whole row.
	 */
	private void bindClickListeners(final DetailViewHolder holder, final BeanCommentReplies reply, final int position) {
		holder.iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				activity.prepareReply(reply, position);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (BookDetailOpener.isSameUser(reply.userId,Account.getInstance().getUserName())) {
					showReplyMenu(reply, position, false, null);
				}

				return true;
			}
		});
	}

	static class DetailViewHolder {
		private TextView contentView;
		private TextView timeView;
		private ImageView iconView;
		private LinearLayout childContainer;
	}

	public void setParentReply(BeanCommentReplies parentReply) {
		this.parentReply = parentReply;
	}

	@Override
	public void appendItems(ArrayList listReplies) {
		if (listReplies != null && !listReplies.isEmpty()) {

			if (items == null) {
				items = new ArrayList<>();
			}
			for (int i = 0; i < listReplies.size(); i++) {
				BeanCommentReplies reply = (BeanCommentReplies) listReplies.get(i);
				if (reply != null && !items.contains(reply)) {
					items.add(reply);
				}
			}
		}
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
	 * Sends the delete for this list id and reply id. The listener gets all the context it needs
	 * to remove either the row or the child once the server confirms.
	 */
	protected void deleteReply(final BeanCommentReplies reply, final int position, final boolean isChild, final BeanCommentReplies parent) {
		BookListRequest bookListRequest = new BookListRequest();
		bookListRequest.deleteComment(mListId, reply.id, new DeleteReplyListener(this, isChild, position, parent, reply));
	}

	/**
	 * Shows a one-entry menu keyed 1 for delete. A new helper replaces the field on every call,
	 * and only a click whose id is 1 sends the delete.
	 */
	protected void showReplyMenu(final BeanCommentReplies reply, final int position, final boolean isChild, final BeanCommentReplies parent) {
		final Map<Integer, String> local_dialog_items = new ArrayMap<>();
		local_dialog_items.put(1, APP.getString(R.string.local_item_delete));
		dialogHelper = new ListDialogHelper(mContext, local_dialog_items);
		OnZYItemClickListener itemClick = new OnZYItemClickListener() {

			@Override
			public void onItemClick(ZYDialog dialog, AdapterView<?> adapterView,
									View view, int index, long id) {

				dialogHelper.updateView(position);

				switch ((int) id) {
				case 1:
					deleteReply(reply, position, isChild, parent);
					break;

				default:
					break;
				}

			}
		};

		dialogHelper.buildDialogSys(activity, itemClick).show();
	}
}
