/*
 * Adapts a list of ShareItem objects into share-target cells. Each cell is a vertical LinearLayout
 * built in code, holding an icon and a one-line label, and is reused through a ShareItemHolder
 * kept in the view's tag. bindItem first shows a built-in drawable chosen by the item's type
 * string. If the item has an icon URL, it then loads that image through VolleyLoader and swaps it
 * in when it arrives.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * 分享Item的适配器
 * 
 */
public class ShareItemAdapter extends BaseAdapter {
	/**
	 * A null list is treated as empty by getCount and getItem.
	 */
	private List<ShareItem>	items;
	private Context			context;

	public ShareItemAdapter(List<ShareItem> items, Context context) {
		this.items = items;
		// Keeps the application context, so the adapter holds no reference to an activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null == items ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareItem item = (ShareItem) getItem(position);
		ShareItemHolder holder;
		View view;
		if (null == convertView) {
			holder = new ShareItemHolder();
			ImageView icon = null;
			TextView label = null;
			// do/while(false) runs exactly once and only groups the view construction.
			do {
				// Cells are 64 dp wide, and the icon is a 38 dp square with an 8 dp gap below it.
				int width = Util.dipToPixel(context, 64);
				int height = Util.dipToPixel(context, 38);

				LinearLayout ll = new LinearLayout(context);
				view = ll;
				ll.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
				ll.setGravity(Gravity.CENTER);
				ll.setOrientation(LinearLayout.VERTICAL);

				icon = new ImageView(context) {
					@Override
					public void setPressed(boolean pressed) {
						super.setPressed(pressed);
						// While pressed, the icon is tinted with item_share_pressed using
						// SRC_ATOP, so only its opaque pixels change; the tint is cleared on
						// release.
						if (pressed) {
							setColorFilter(
									getResources().getColor(R.color.item_share_pressed),
									PorterDuff.Mode.SRC_ATOP);
						} else {
							setColorFilter(null);
						}
					}
				};
				ll.addView(icon, new LinearLayout.LayoutParams(height, height));
				((LinearLayout.LayoutParams) icon.getLayoutParams()).bottomMargin = Util
						.dipToPixel(context, 8);

				label = new TextView(context);
				label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
				label.setTextColor(context.getResources().getColor(R.color.color_999999));
				label.setIncludeFontPadding(false);
				label.setGravity(Gravity.CENTER);
				label.setSingleLine();
				ll.addView(label, new LinearLayout.LayoutParams(width,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} while (false);
			holder.icon = icon;
			holder.label = label;
		} else {
			// Reused views carry the holder that was stored in their tag when they were first
			// returned.
			holder = (ShareItemHolder) convertView.getTag();
			view = convertView;
		}
		bindItem(holder, item);
		view.setTag(holder);
		return view;
	}

	@SuppressWarnings("deprecation")
	private Drawable getIconDrawable(ShareItem item) {
		Drawable icon = null;
		if (null != item && null != context) {
			String type = item.type;
			// Unknown types leave icon null, which clears any image the reused view was showing.
			switch (type) {
				case "weixin":
					icon = context.getResources().getDrawable(R.drawable.share_icon_wx);
					break;
				case "weixin_friend":
					icon = context.getResources().getDrawable(R.drawable.share_icon_wxf);
					break;
				case "qq":
					icon = context.getResources().getDrawable(R.drawable.share_icon_qq);
					break;
				case "qq_zone":
					icon = context.getResources().getDrawable(R.drawable.share_icon_qqzone);
					break;
				case "other":
					icon = context.getResources().getDrawable(R.drawable.share_icon_other);
					break;
				case "save_image":
					icon = context.getResources().getDrawable(R.drawable.share_icon_save_image);
					break;
				default:
					break;
			}
		}
		return icon;
	}

	private void bindItem(final ShareItemHolder holder, ShareItem item) {
		if (null == item)
			return;
		holder.icon.setImageDrawable(getIconDrawable(item));
		if (!StringUtil.isEmpty(item.iconUrl)) {
			// The cache key is the cache dir plus the MD5 of the URL. It is stored on the icon so
			// the callback applies a bitmap only if the view still wants that key; a recycled view
			// now bound to another item rejects it.
			String mCacheKey = PATH.getCacheDir() + MD5.getMD5(item.iconUrl);
			holder.icon.setTag(R.id.bitmap_str_key, mCacheKey);
			VolleyLoader.getInstance().get(item.iconUrl, mCacheKey, new ImageListener() {
				@Override
				public void onErrorResponse(ErrorVolley volleyerror) {
				}

				@Override
				public void onResponse(ImageContainer imageContainer, boolean isImmediate) {
					// Recycled bitmaps are skipped, because drawing them would fail.
					if (!BitmapUtil.isRecycled(imageContainer.mBitmap)
							&& imageContainer.mCacheKey.equals(holder.icon.getTag(R.id.bitmap_str_key))) {
						holder.icon.setImageBitmap(imageContainer.mBitmap);
					}
				}
			});
		}
		holder.label.setText(item.label);
	}

	/**
	 * Caches the two child views of a cell so reuse avoids rebuilding them.
	 */
	class ShareItemHolder {
		ImageView	icon;
		TextView	label;
	}
}
