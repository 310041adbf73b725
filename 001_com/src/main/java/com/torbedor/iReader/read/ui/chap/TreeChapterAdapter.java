/*
 * Shows a tree of ChmChapterItem entries as a flat list, where each row's icon is indented by the
 * item's level and shows whether a folder is open. The selected flag on an item marks an open
 * folder, and collapseAll clears it on every item so all folders show as closed on the next
 * redraw. Rows are reused through a TreeItemHolder stored as the view tag.
 */
package com.torbedor.iReader.read.ui.chap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.chm.ChmChapterItem;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class TreeChapterAdapter extends ChapterBaseAdapter {
    
    private ChapterItem mChapter;
    
    /**
     * Passes 0 as the default color to the base adapter. Every item in the list must be a
     * ChmChapterItem, because both getView and collapseAll cast to it.
     */
    public TreeChapterAdapter(ArrayList arrayList, ChapterItem presentChapter) {
        super(arrayList, 0);
        mChapter = presentChapter;
    }
    
    /**
     * Only the flags change here; the views update once the list is redrawn.
     */
    public void collapseAll() {
        int size = getCount();
        for (int index = 0; index < size; index++) {
            ChmChapterItem item = (ChmChapterItem) getItem(index);
            if (item.isSelected()) {
                item.setSelected(false);
            }            
        }
    }
    
    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }
    
    @SuppressLint("InflateParams") 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tree_line, null);
            holder = new TreeItemHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.group_title_id);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.mDivider = (ImageView) convertView.findViewById(R.id.item_div);
            // Alpha is (int)(0.1 × 255) = 25, or 0x19, shifted into the top byte, giving
            // 0x19585858: the gray 0x585858 at about 10% opacity.
            holder.mDivider.setBackgroundColor((((int) (0.1f * 255)) << 24) + (0xFFFFFF & 0x585858));
            convertView.setTag(holder);
        } else {
            holder = (TreeItemHolder) convertView.getTag();
        }
        
        ChmChapterItem item = (ChmChapterItem) getItem(position);
        int nLevel = item.mLevel;
        // The indent step is the pixel width of the tree_less bitmap; at level 2 with a 20px
        // bitmap the icon gets 40px of left padding.
        int nWidth = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less).getWidth();
        holder.mIcon.setPadding(nLevel * nWidth, holder.mIcon.getPaddingTop(),
                0, holder.mIcon.getPaddingBottom());
        holder.mTitle.setText(item.mName);
        if(item.isFolder() && !item.isSelected()){
            holder.mIcon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less));
            holder.mIcon.setVisibility(View.VISIBLE);
        }else if(item.isFolder() && item.isSelected()){
            holder.mIcon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_open));
            holder.mIcon.setVisibility(View.VISIBLE);
        }else if(!item.isFolder()){
            holder.mIcon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less));
            holder.mIcon.setVisibility(View.INVISIBLE);
        }else {            
            holder.mIcon.setVisibility(View.VISIBLE);
        }
        // The night tint is applied only to visible icons, and only when night mode is enabled in
        // the general config.
        if(holder.mIcon.getVisibility() == View.VISIBLE && ConfigMgr.getInstance().getGeneralConfig().mEnableNight){
            holder.mIcon.setColorFilter(Util.getNightShadowColor());
        }
        return convertView;
    }
    
    class TreeItemHolder {
        public TextView mTitle;
        public ImageView mIcon;
        public ImageView mDivider;
    }
}
