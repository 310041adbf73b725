/*
 * RecyclerView adapter for the strip of emoji pack tabs, each a 60dp-wide RelativeLayout with a
 * centered icon and a hidden buy tag. onBindViewHolder stores the position as the item view's tag,
 * and onClick reads it back, moves the highlight through setSelectedPosition and then tells the
 * listener. The pack list is shared with the caller through getPackList, and markOwned and
 * updateOwnership edit the own field of those same objects in place before rebinding the changed
 * rows.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.List;

/** 表情包列表的适配器 */
public class ZyEditorEmotPackAdapter extends RecyclerView.Adapter<ZyEditorEmotPackAdapter.ViewHolder>
    implements View.OnClickListener {

    private Context context;
    private int itemWidth;
    private List<EmotPackInfo> packs;
    private OnItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first pack is highlighted until another is selected.
     */
    private int selectedPosition; // 当前选中的表情包位置
    private int normalBackgroundColor;
    private int selectedBackgroundColor;
    private int tagSize; // 表情包图标尺寸
    private Bitmap buyTagBitmap;
    private int tagTopMargin;
    private int tagLeftMargin;

    ZyEditorEmotPackAdapter(Context context, List<EmotPackInfo> packs) {
        this.context = context;
        this.packs = packs;
        itemWidth = Util.dipToPixel2(context, 60);
        normalBackgroundColor = APP.getResources().getColor(R.color.windowBackground);
        selectedBackgroundColor = APP.getResources().getColor(R.color.colorPrimary);
        tagSize = Util.dipToPixel2(this.context, 23);
        // Loaded once here and shared by every tag view the adapter creates.
        buyTagBitmap = VolleyLoader.getInstance().get(this.context, R.drawable.zyeditor_pack_buytag);
        tagTopMargin = Util.dipToPixel2(this.context, 1);
        // The negative margin pulls the buy tag 8dp to the left, so it overlaps the icon's right
        // edge.
        tagLeftMargin = -Util.dipToPixel2(this.context, 8);
    }

    public List<EmotPackInfo> getPackList() {
        return packs;
    }

    @Override
    public ZyEditorEmotPackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are built in code; ViewHolder relies on the icon being added first and the tag
        // second.
        RelativeLayout mainView = new RelativeLayout(context);
        mainView.setId(R.id.zyeditor_emot_pack_item_layout);
        mainView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        mainView.setOnClickListener(this);
        ImageView bodyView = new ImageView(context);
        bodyView.setId(R.id.zyeditor_emot_pack_item_img);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(tagSize, tagSize);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
        bodyView.setLayoutParams(layoutParams1);
        mainView.addView(bodyView);
        ImageView tagView = new ImageView(context);
        bodyView.setId(R.id.zyeditor_emot_pack_item_tag);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.topMargin = tagTopMargin;
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, bodyView.getId());
        layoutParams2.leftMargin = tagLeftMargin;
        tagView.setLayoutParams(layoutParams2);
        tagView.setImageBitmap(buyTagBitmap);
        // Hidden by default; onBindViewHolder shows it when the pack still needs buying.
        tagView.setVisibility(View.GONE);
        mainView.addView(tagView);
        ViewHolder holder = new ViewHolder(mainView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ZyEditorHelper.setBitmap(holder.icon, false, packs.get(position).id, packs.get(position).icon);
        if (ZyEditorHelper.isNeedBuy(packs.get(position))) {
            holder.buyTag.setVisibility(View.VISIBLE);
        } else {
            holder.buyTag.setVisibility(View.GONE);
        }
        // onClick reads the position from this tag, so every rebind refreshes it for recycled
        // views.
        holder.container.setTag(position);
        // The background is set on every bind, so a recycled view that was highlighted is reset to
        // the normal color.
        if (selectedPosition == position) {
            holder.container.setBackgroundColor(selectedBackgroundColor);
        } else {
            holder.container.setBackgroundColor(normalBackgroundColor);
        }
    }

    @Override
    public int getItemCount() {
        return packs == null ? 0 : packs.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the item container carries this id and an Integer tag; other views skip the
        // selection logic but are still tracked below.
        if (v.getId() == R.id.zyeditor_emot_pack_item_layout && v.getTag() != null
            && v.getTag() instanceof Integer) {
            int position = (int) v.getTag();
            // Selection is updated before the listener runs, so the listener already sees the new
            // highlight.
            setSelectedPosition(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置当前位置表情的选中状态
     *
     * @param position
     * @return true：表示表情对应的position改变了；false：表示选中位置还是之前位置，并未改变
     */
    public boolean setSelectedPosition(int position) {
        // Notifying both the old and the new position rebinds just those two rows. For example,
        // with 0 selected, a call with 3 redraws rows 0 and 3 and returns true; calling with 3
        // again returns false and redraws nothing.
        if (selectedPosition != position) {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
            return true;
        }
        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup container;
        public ImageView icon;
        public ImageView buyTag;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup)itemView;
            // Child indices match the add order in onCreateViewHolder: 0 is the pack icon and 1 is
            // the buy tag.
            icon = (ImageView)container.getChildAt(0);
            buyTag = (ImageView)container.getChildAt(1);
        }
    }

    /**
     * 根据传进来的pack id更新所有权
     *
     * @param packId
     */
    public void markOwned(int packId) {
        if (packs == null || packs.size() <= 0) {
            return;
        }
        int size = packs.size();
        for (int i = 0; i < size; i++) {
            // Stops at the first pack with that id, sets own to 1 and rebinds only that row; an
            // unknown id changes nothing.
            if (packs.get(i).id == packId) {
                packs.get(i).own = 1;
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * 根据传进来的packlist批量更新所有权
     *
     * @param newPacks
     */
    public void updateOwnership(List<EmotPackInfo> newPacks) {
        if (packs == null || packs.size() <= 0 || newPacks == null || newPacks.size() <= 0) {
            return;
        }
        int packCount = packs.size();
        // For each new pack, copies its own value onto the first existing pack with the same id;
        // ids not in the current list are ignored, and no rows are added or removed.
        for (EmotPackInfo newPack : newPacks) {
            for (int i = 0; i < packCount; i++) {
                if (packs.get(i).id == newPack.id) {
                    packs.get(i).own = newPack.own;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
