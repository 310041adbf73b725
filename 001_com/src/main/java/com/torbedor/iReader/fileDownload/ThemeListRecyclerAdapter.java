/*
 * Binds a list of FileDownloadInfor entries to reader skin tiles that show name, size and
 * thumbnail, marks the tile whose name matches the configured reader skin, and passes taps to an
 * ItemClickListener. getItemViewType always returns TYPE_ITEM, so the category layout and
 * full-width span are reached only if that changes. Thumbnails come from VolleyLoader's cache or
 * an asynchronous fetch. Each holder's filePath records the image it currently wants, so replies
 * meant for an earlier binding are ignored.
 */
package com.torbedor.iReader.fileDownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.SkinItemView;

import java.util.List;


public class ThemeListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; TYPE_CATEGORY rows show only mCategory.
     */
    public static final int TYPE_CATEGORY=0;
    public static final int TYPE_ITEM=1;
    private Context context;
    private List<FileDownloadInfor> items;
    private int currentPosition;
    private ItemClickListener itemClickListener;

    /**
     * With a GridLayoutManager, category rows fill the whole row and item tiles one column: at a
     * span count of 3, a category spans 3. Other layout managers are left unchanged.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager=(GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position)==TYPE_CATEGORY ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public ThemeListRecyclerAdapter(Context context) {
        super();
        this.context=context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<FileDownloadInfor> items){
        this.items=items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two constants yields null.
        if (viewType==TYPE_CATEGORY){
            View view= LayoutInflater.from(context).inflate(R.layout.layout_theme_category,parent,false);
            return new CategoryViewHolder(view);
        }else if (viewType==TYPE_ITEM){
            View view= LayoutInflater.from(context).inflate(R.layout.layout_theme_item,parent,false);
            return new ThemeViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // items is non-null here because getItemCount returned a positive size.
        final FileDownloadInfor item=items.get(position);
        if (holder.getItemViewType()==TYPE_CATEGORY){
            CategoryViewHolder categoryViewHolder= (CategoryViewHolder) holder;
            categoryViewHolder.titleView.setText(item.mCategory);
        }else if (holder.getItemViewType()==TYPE_ITEM){
            final ThemeViewHolder themeViewHolder= (ThemeViewHolder) holder;
            themeViewHolder.titleView.setText(item.mShowName);
            // Selection compares display names with the configured skin name; mShowName must be
            // non-null or this throws.
            boolean isSelected = item.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
            themeViewHolder.selectView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            themeViewHolder.sizeView.setText(item.mShowSize);
            // The default theme uses a bundled drawable and a fixed key instead of a downloaded
            // icon.
            if (item.mShowName.equals(APP.getString(R.string.theme_default_title))) {
                themeViewHolder.filePath = "jingdianbai";
                themeViewHolder.themeView.b(VolleyLoader.getInstance().get(
                        context, R.drawable.skin_default));
            } else {
                // The cache key is derived from the icon URL; the request below uses the same key,
                // so its reply can be matched to this holder.
                themeViewHolder.filePath = FileDownloadConfig.getDownloadFullIconPathHashCode(item.mIConURL);
                Bitmap cacheBitmap = VolleyLoader.getInstance().getCachedBitmap(themeViewHolder.filePath);
                LOG.I("onBindViewHolder", "onBindViewHolder item.mIConURL:"+item.mIConURL+" filePath:"+themeViewHolder.filePath
                        +" mShowName" + item.mShowName + " isRecycle:" + BitmapUtil.isRecycled(cacheBitmap));
                // A cached bitmap is shown directly when BitmapUtil reports it not recycled;
                // otherwise the tile is cleared and, given a URL, a fetch starts.
                if (!BitmapUtil.isRecycled(cacheBitmap)) {
                    themeViewHolder.themeView.b(cacheBitmap);
                } else {
                    // Clearing first keeps a recycled holder from showing the previous item's
                    // thumbnail while loading.
                    themeViewHolder.themeView.b(null);
                    if (!TextUtils.isEmpty(item.mIConURL)) {
                        ImageListener iconListener = new ImageListener() {
                            @Override
                            public void onResponse(final ImageContainer response, boolean immediate) {
                                LOG.I("onBindViewHolder", "onBindViewHolder filePath:"+themeViewHolder.filePath+" mCacheKey:"+response.mCacheKey
                                        +" mShowName" + item.mShowName + " isRecycle:" + BitmapUtil.isRecycled(response.mBitmap));
                                // the holder may have been rebound to another item meanwhile
                                if(!BitmapUtil.isRecycled(response.mBitmap) && response.mCacheKey.equals(themeViewHolder.filePath)){
                                    themeViewHolder.themeView.b(response.getBitmap());
                                }
                            }

                            // Failed loads leave the tile blank.
                            @Override
                            public void onErrorResponse(ErrorVolley error) {

                            }
                        };

                        VolleyLoader.getInstance().get(item.mIConURL, themeViewHolder.filePath,
                                iconListener, 0, 0, Bitmap.Config.ARGB_8888);
                    }
                }
            }
            // The click handler captures position and item from this bind; with no listener set,
            // no handler is attached.
            if (itemClickListener!=null){
                themeViewHolder.themeView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v,position,item);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * Receives the tapped tile, its bound position and the item behind it.
     */
    public interface ItemClickListener{
        void onItemClick(View view, int position, FileDownloadInfor item);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tv_category);
        }
    }

    /**
     * filePath holds the cache key of the thumbnail this holder currently expects; it is reset on
     * every bind of a TYPE_ITEM row.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView sizeView;
        private SkinItemView themeView;
        private ImageView selectView;
        private String filePath;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            themeView=itemView.findViewById(R.id.iv_theme);
            selectView=itemView.findViewById(R.id.iv_select);
            titleView=itemView.findViewById(R.id.tv_title);
            sizeView=itemView.findViewById(R.id.tv_size);
        }
    }
}
