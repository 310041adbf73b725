/*
 * Feeds share targets to an AdapterView, building each cell in code as a vertical layout that
 * holds an icon above a one-line label. getView creates a cell or reuses a recycled one, then
 * bindView fills it. bindView first shows a bundled drawable chosen by the item's type, then, if
 * the item has an icon url, asks VolleyLoader for that image. The image's cache key is stored as a
 * tag on the ImageView, so that a response arriving after the view was recycled for another item
 * is dropped.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dorvadex.ddRead.R;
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

public class ShareIconAdapter extends BaseAdapter {
    private List<ShareItem> items;
    private Context context;

    /**
     * Keeps the application context instead of the one passed in; it is used for resources and to
     * build every cell view.
     */
    public ShareIconAdapter(List<ShareItem> item, Context context) {
        this.items = item;
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a built-in placeholder icon for known share types, or null for unknown or null
     * types.
     */
    private Drawable getIconDrawable(ShareItem item) {
        Drawable iconDrawable = null;
        if (item != null && item.type != null && this.context != null) {
            switch (item.type) {
            case "weixin":
                iconDrawable = context.getResources().getDrawable(R.drawable.share_icon_wx);
                break;
            case "weixin_friend":
                iconDrawable = context.getResources().getDrawable(
                        R.drawable.share_icon_wxf);
                break;
            case "qq":
                iconDrawable = context.getResources().getDrawable(R.drawable.share_icon_qq);
                break;
            case "qq_zone":
                iconDrawable = context.getResources().getDrawable(
                        R.drawable.share_icon_qqzone);
                break;
            case "save_image":
                iconDrawable = context.getResources().getDrawable(
                        R.drawable.share_icon_save_image);
                break;
            case "other":
                iconDrawable = context.getResources().getDrawable(R.drawable.share_icon_other);
                break;
            default:
                break;
            }
        }
        return iconDrawable;
    }

    private void bindView(final ViewHolder holder, ShareItem item) {
        if (item == null) {
            return;
        }

        // The placeholder is set before any remote load, so a recycled view never keeps the
        // previous item's bitmap; an unknown type yields null, which clears the image.
        holder.icon.setImageDrawable(getIconDrawable(item));

        if (!StringUtil.isEmpty(item.iconUrl)) {
            // The key is the cache directory path followed by the MD5 of the url, so the same url
            // always maps to the same key in both the loader and the tag check below.
            final String key = PATH.getCacheDir() + MD5.getMD5(item.iconUrl);
            // The tag is set before the request, so a response delivered at once from cache
            // (isImmediate) already finds a matching key.
            holder.icon.setTag(R.id.bitmap_str_key, key);
            VolleyLoader.getInstance().get(item.iconUrl, key, new ImageListener() {

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // An invalid bitmap is skipped, which leaves the placeholder from
                    // getIconDrawable in place.
                    if (BitmapUtil.isInvalid(response.mBitmap)) {
                        return;
                    }
                    // The bitmap is applied only if the view still expects this key. Items without
                    // a url clear the tag, so a late response for an earlier item is ignored.
                    if (response.mCacheKey.equals(holder.icon.getTag(R.id.bitmap_str_key))) {
                        holder.icon.setImageBitmap(response.mBitmap);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {

                }
            });
        } else {
            holder.icon.setTag(R.id.bitmap_str_key, null);
        }

        holder.label.setText(item.label);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // The item is null when the list is null; bindView then returns early and leaves the cell
        // as it was.
        ShareItem item = (ShareItem) getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();

            // A cell is 64dp wide, and 38dp is used as both sides of the square icon.
            final int width = Util.dipToPixel(context, 64);
            final int height = Util.dipToPixel(context, 38);

            LinearLayout layout = new LinearLayout(context);
            view = layout;

            LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.VERTICAL);

            // While pressed, the icon is tinted with the pressed color; SRC_ATOP paints only over
            // the icon's visible pixels, and the filter is removed on release.
            ImageView iconView = new ImageView(context) {
                @Override
                public void setPressed(boolean pressed) {
                    super.setPressed(pressed);
                    if (pressed) {
                        setColorFilter(getResources().getColor(R.color.item_share_pressed),
                                PorterDuff.Mode.SRC_ATOP);
                    } else {
                        setColorFilter(null);
                    }
                }
            };
            LayoutParams iconParams = new LayoutParams(height, height);
            layout.addView(iconView, iconParams);
            // The margin is set on the params now attached to the icon, which puts 8dp between the
            // icon and the label.
            iconParams = (LayoutParams) iconView.getLayoutParams();
            iconParams.bottomMargin = Util.dipToPixel(context, 8);

            TextView labelView = new TextView(context);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            labelView.setTextColor(context.getResources().getColor(R.color.color_999999));
            labelView.setIncludeFontPadding(false);
            labelView.setGravity(Gravity.CENTER);
            // One line keeps long labels from wrapping inside the 64dp width.
            labelView.setSingleLine();
            layout.addView(labelView, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

            holder.icon = iconView;
            holder.label = labelView;

        } else {
            view = convertView;
            // The holder comes from the tag set at the end of the call that first built this view.
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, item);
        // The holder is stored on the cell so that a later reuse through convertView can recover
        // it.
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
