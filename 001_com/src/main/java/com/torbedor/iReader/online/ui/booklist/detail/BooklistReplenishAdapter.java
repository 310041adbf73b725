/*
 * Backs a list of books that users added to a booklist, one row per BeanReplenishMoreBook, showing
 * cover, title, author, who added it, like count and that person's comment. getView reuses rows
 * through a ReplenishViewHolder stored as the view's tag, and loads covers from VolleyLoader's
 * cache or the network. It wires three click targets: the comment opens comment detail, the centre
 * area opens book detail, and the like area uses ReplenishLikeClickListener. setNewestPosition
 * tells bindTagLabel where the newest section starts, so the hot and newest headers land on the
 * right rows.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.CommentEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DrawableCover;

import java.util.ArrayList;

public class BooklistReplenishAdapter extends  BaseBeanAdapter {

	/**
	 * 20dp converted to pixels once, when the class loads.
	 */
	private static int sMarginPx =  Util.dipToPixel2(APP.getAppContext() , 20);
	
	
	private Context context;
	
	private String fromPage;
	private String fromModule;
	
	
	private int screenWidth;
	
	public BooklistReplenishAdapter(Context context,
			ArrayList<BeanReplenishMoreBook> books,String listId ,String fromPage , String fromModule) {
		super(context, books,listId);

		this.context = context;
		this.fromPage = fromPage;
		this.fromModule = fromModule;

		screenWidth = DeviceInfor.DisplayWidth();
	}

	/**
	 * Index of the first newest item; 0 means no hot section comes before it. Set through
	 * setNewestPosition.
	 */
	private int newestPosition = 0;
	
	@Override
	@SuppressLint({"InflateParams", "SetTextI18n"})
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ReplenishViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ReplenishViewHolder();
			
			convertView = mInflater.inflate(R.layout.booklist_detail_replenish_item2, null);
			
			holder.tagText = (TextView) convertView.findViewById(R.id.tag_tv);
			
			holder.coverImage = (ImageView) convertView.findViewById(R.id.booklist_replenish_iv);
			
			holder.centerLayout = (LinearLayout) convertView.findViewById(R.id.booklist_repelenish_center_ll);
			
			holder.bookNameText = (TextView) convertView.findViewById(R.id.booklist_replenish_bookname);
			
			holder.authorText = (TextView) convertView.findViewById(R.id.booklist_author_name);
			holder.fromText = (TextView) convertView.findViewById(R.id.booklist_from_name);
			
			holder.commentText = (TextView) convertView.findViewById(R.id.replenish_comment_tv);
			holder.likeNumText = (TextView) convertView.findViewById(R.id.booklist_like_num_tv);

            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.do_like_ll);

			// The placeholder DrawableCover is created once per inflated row; later binds reuse it
			// and only swap its bitmap, which the instanceof check below depends on.
			Bitmap bmpDefault= VolleyLoader.getInstance().get(context, R.drawable.booklist_channel_cover);
			DrawableCover drawableCover = new DrawableCover(context,null, bmpDefault, null, -1);
			holder.coverImage.setImageDrawable(drawableCover);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ReplenishViewHolder) convertView.getTag();
		
		}
		
		// items comes from BaseBeanAdapter; a null entry returns the row without rebinding, so a
		// recycled row keeps what it showed before.
		final BeanReplenishMoreBook book = (BeanReplenishMoreBook) items.get(position);
		if(book == null)
		{
			return convertView;
		}
		
		// Runs on every bind, so a recycled row's header is always reset for its new position.
		bindTagLabel(position, holder);
		
		// The cache key is the image directory plus the MD5 of name followed by id. It is stored
		// on the holder so the async callbacks can tell whether the row still shows this book.
		holder.coverPath=PATH.getImageSaveDir()+  MD5.md5(book.mBookName+book.mBookId);
		final ReplenishViewHolder capturedHolder = holder;

		Bitmap bmtemp = VolleyLoader.getInstance().getCachedBitmap(holder.coverPath);
		
		Drawable drawable = holder.coverImage.getDrawable();
		if (drawable != null && drawable instanceof  DrawableCover) {
			final DrawableCover coverDrawable = (DrawableCover) drawable;
			// A missing or invalid cached bitmap starts a download with a reset animation;
			// otherwise the cached cover is drawn at once.
			if (BitmapUtil.isInvalidBitmap(bmtemp)) {

				coverDrawable.resetAnim(holder.coverImage);
				VolleyLoader.getInstance().get(book.mCoverUrl, capturedHolder.coverPath, new ImageListener() {
					@Override
					public void onErrorResponse(ErrorVolley error) {
						// The callbacks compare the response's cache key with the holder's current
						// coverPath. If the row was recycled for another book in the meantime, the
						// keys differ and the result is ignored.
						if (error != null && error.mCacheKey.equals(capturedHolder.coverPath)){
						Bitmap bmDefault  = VolleyLoader.getInstance().get(mContext, R.drawable.book_cover_default);
						coverDrawable.resetDefaultBitmap(bmDefault);
						coverDrawable.invalidateSelf();
					}
					}

					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) {
						if (!BitmapUtil.isInvalidBitmap(response.mBitmap)) {
							if (response.mCacheKey.equals(capturedHolder.coverPath)){
						    	coverDrawable.setCoverAnim(response.mBitmap,capturedHolder.coverImage);
							    coverDrawable.invalidateSelf();
						}
						}
					}
				});
			} else {
				coverDrawable.setCover(bmtemp);
				coverDrawable.invalidateSelf();
			}
        }
		
		holder.bookNameText.setText( PATH.getBookNameNoQuotation(book.mBookName));
		holder.authorText.setText( APP.getString(R.string.book_detail_author)+book.mAuthor);
		
		holder.fromText.setText(APP.getString(R.string.booklist_detail_from)+book.mNickName);
		// Concatenating with "" turns the like count into text.
		holder.likeNumText.setText(""+book.mLikeNumber);
		
		// An absent or empty comment shows only the label and clears any listener left over from a
		// recycled row.
		if(book.mBeanComment == null || TextUtils.isEmpty(book.mBeanComment.content))
		{
			holder.commentText.setText(APP.getString(R.string.booklist_detail_comment_reduce)+"：");
			holder.commentText.setOnClickListener(null);
		}
		else
		{
			holder.commentText.setText(APP.getString(R.string.booklist_detail_comment_reduce)+"："+book.mBeanComment.content);
			holder.commentText.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// Passes the booklist id and this book's comment id, along with the page and
					// module the list was opened from.
					CommentEntrance.openCommentDetail(APP.getCurrActivity(), mListId, book.mCommentId,
							fromPage, fromModule, 4357);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
		
		holder.centerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				ArrayMap<String,String> arrayMap=new ArrayMap<>();
				arrayMap.put("bklist", mListId);
				arrayMap.put("ismine","0");
				
				// An id containing "ISBN:" or "isbn:" opens the ISBN detail and is logged under
				// "ISBN"; any other id opens the normal detail and is logged as "bid".
				if(book.mBookId.contains("ISBN:") ||  book.mBookId.contains("isbn:"))
				{
					arrayMap.put("ISBN", book.mBookId);
					BookDetailOpener.openIsbnBookDetail(book.mBookId);
				}
				else
				{
					arrayMap.put("bid", book.mBookId);
					BookDetailOpener.openBookDetail(book.mBookId);
				}
				BEvent.event("bookView",arrayMap);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
		});
		
		// A new listener on each bind, so it refers to the book that this row now shows.
		holder.likeLayout.setOnClickListener(new ReplenishLikeClickListener(this,book,holder ));
		
		return convertView;
	}
	
	// Hot items come first when present; the "newest" label marks where the newest items start
	private void bindTagLabel(int position, ReplenishViewHolder holder){
		// With newestPosition 3, row 0 shows the hottest header, row 3 the newest header, and rows
		// 1, 2 and 4 hide it; with 0, only row 0 shows the newest header. Every branch sets
		// visibility, so recycled rows never keep an old header.
		if(newestPosition > 0){
			if(position == 0){
				holder.tagText.setText(APP.getString(R.string.booklist_detail_replenish_hotest));
				holder.tagText.setVisibility(View.VISIBLE);
			}else if(position == newestPosition){
				holder.tagText.setText(APP.getString(R.string.booklist_detail_replenish_newest));
				holder.tagText.setVisibility(View.VISIBLE);
			}else {
				holder.tagText.setVisibility(View.GONE);
			}
		}else {
			if(position == 0){
				holder.tagText.setText(APP.getString(R.string.booklist_detail_replenish_newest));
				holder.tagText.setVisibility(View.VISIBLE);
			}else {
				holder.tagText.setVisibility(View.GONE);
			}
		}
		
		
		
	}
	
	/**
	 * Views found once per inflated row, plus coverPath, the cache key of the cover this row
	 * currently expects.
	 */
	static class ReplenishViewHolder{

		public ImageView coverImage;
		private TextView bookNameText;
		private TextView authorText;
		public TextView fromText;
		
		public LinearLayout likeLayout;
		public TextView likeNumText;
		public TextView commentText;
		
		private String coverPath;

		public LinearLayout centerLayout;
		
		private TextView tagText;
	}
	

	/**
	 * These three overrides only delegate to BaseBeanAdapter.
	 */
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
	
	public void setNewestPosition(int newestPosition) {
		this.newestPosition = newestPosition;
	}
	
}
