/*
 * Binds the bookshelf recommendation strip. setItems copies the supplied books into an owned list
 * and always appends one footer item, so the list ends with the footer even when the input is
 * empty or null. The view type of each position is read from that item's own viewType, which picks
 * the recommendation holder or the footer holder. Both holders report clicks to the same
 * ItemEventListener.
 */
package com.torbedor.iReader.bookshelf.ui2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui2.holder.ShelfRecommendFooterHolder;
import com.torbedor.iReader.bookshelf.ui2.holder.ShelfRecommendHolder;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import app.bookshelf.listener.ItemEventListener;
import app.bookshelf.model.ShelfRecommendBook;

public class ShelfRecommendAdapter extends RecyclerView.Adapter {

    public static final int TYPE_ITEM   = 0x00;
    public static final int TYPE_FOOTER = 0X01;

    /**
     * Owned list; null until setItems is first called, so the count is 0 before then.
     */
    private ArrayList<ShelfRecommendBook> items;
    private ItemEventListener clickListener;
    private String requestId;

    public ShelfRecommendAdapter(ItemEventListener listener){
        clickListener = listener;
    }

    /**
     * An out-of-range index falls back to the last item; the result is null only when the list is
     * empty or unset.
     */
    private ShelfRecommendBook getItemAt(int i){
        if(Util.isEmpty(items)) return null;
        ShelfRecommendBook ret = items.size() > i ? items.get(i) : items.get(items.size() - 1);
        return ret;
    }

    /**
     * Clears rather than replaces so the adapter keeps its own list. rstId is stored and stamped
     * onto each recommendation as it binds.
     */
    public void setItems(ArrayList<ShelfRecommendBook> list, String rstId){
        if(items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        if(!Util.isEmpty(list)) {
            items.addAll(list);
        }
        requestId = rstId;
        //添加底部按钮
        ShelfRecommendBook footer = new ShelfRecommendBook();
        footer.viewType = TYPE_FOOTER;
        footer.setShowLocation("书架推荐区");
        footer.setItemType("button");
        footer.setResStyle("去书城找书");
        items.add(footer);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof ShelfRecommendHolder) {
            ShelfRecommendHolder holder = (ShelfRecommendHolder) viewHolder;
            ShelfRecommendBook item = getItemAt(i);
            item.setRequest_id(requestId);
            holder.bind(item, i);
        }else if(viewHolder instanceof ShelfRecommendFooterHolder){
            ShelfRecommendFooterHolder holder = (ShelfRecommendFooterHolder)viewHolder;
            holder.bind(getItemAt(i), i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        if(i == TYPE_FOOTER){
            holder = new ShelfRecommendFooterHolder(viewGroup.getContext());
            // Footer clicks go to onFooterClicked, which reports a fixed location label to the
            // listener and then tracks the view click.
            holder.itemView.setOnClickListener(this::onFooterClicked);
        }else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shelf_recommend_item_layout, viewGroup, false);
            ShelfRecommendHolder rcdHolder = new ShelfRecommendHolder(view);
            // Recommendation holders get the listener once, when they are created, not on each
            // bind.
            rcdHolder.setListener(clickListener);
            holder = rcdHolder;
        }
        return holder;
    }

    @SensorsDataInstrumented
    private void onFooterClicked(View view){
        if(clickListener != null){
            clickListener.onItemSelected("书架推荐区");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
