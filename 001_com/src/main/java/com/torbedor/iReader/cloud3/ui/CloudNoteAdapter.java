/*
 * Merges a book's highlights and ideas into one ListView list, sorted with CloudBookHelper's style
 * comparator. Null and CloudIndexBean entries render as tinted date labels, and all other entries
 * as note cards. Each card's summary and remark can be expanded or collapsed: SpreadClickListener
 * toggles the view and writes the state back onto the bean, so bindItemView restores it when a row
 * is recycled. Delete, edit and share taps become action codes for the NoteActionListener.
 * setBookInfo(), removeItem() and update() change the data without calling notifyDataSetChanged().
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.cloud3.vo.NoteActionListener;
import com.torbedor.iReader.idea.bean.CloudIndexBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.BookNoteFrameLayout;
import com.torbedor.iReader.widget.TopicReplyLinearLayout;

import app.cloud.CloudBookHelper;

import java.util.ArrayList;
import java.util.Collections;

public class CloudNoteAdapter extends BaseAdapter {

    /**
     * View types returned by getItemViewType(); each must stay below getViewTypeCount(), which is
     * 2.
     */
    private static final int TYPE_LABEL = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_CLOUD_INDEX = 3;

    private ArrayList<LocalIdeaBean> items = new ArrayList<LocalIdeaBean>();
    private Context context;
    private BookNoteData bookInfo;

    private int smallMargin;
    private int largeMargin;
    private int remarkBottomMargin;
    private NoteActionListener listener;

    public CloudNoteAdapter(Context c, BookNoteData info) {
        bookInfo = info;
        context = c;
        // Converted from dp once: 6 and 17 set the card's top margin with and without a chapter
        // name, and 8 is the remark's bottom margin.
        smallMargin = Util.dipToPixel(context, 6);
        remarkBottomMargin = Util.dipToPixel(context, 8);
        largeMargin = Util.dipToPixel(context, 17);
        loadItems();
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it trims the ends and deletes
     * every newline, carriage return and tab while keeping inner spaces, so " a\nb c\t" becomes
     * "ab c".
     */
    private String cleanText(String text) {
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
            text = text.replaceAll("\n", "");
            text = text.replaceAll("\r", "");
            text = text.replaceAll("\t", "");
            return text;
        }
        return "";
    }

    private void loadItems() {
        // Rebuilds the list from scratch: highlights first, then ideas, skipping either list when
        // it is null. A null bookInfo leaves the adapter empty.
        items.clear();
        if (bookInfo != null) {
            if (bookInfo.highLights != null) {
                items.addAll(bookInfo.highLights);
            }
            if (bookInfo.ideas != null) {
                items.addAll(bookInfo.ideas);
            }
            // Sorting is skipped for zero or one entry, since the order can't change.
            if (items.size() > 1) {
                Collections.sort(items, CloudBookHelper.ideaStyleComparator());
            }
        }
    }

    private void bindItemView(ItemViewHolder holder, View v, LocalIdeaBean item, int position) {

        // Child views are looked up again on every bind, so the holder's fields always point into
        // the row being bound.
        holder.bean = item;
        holder.originContainer = (BookNoteFrameLayout) v.findViewById(R.id.id_card_note_origin_container);
        holder.remarkContainer = (BookNoteFrameLayout) v.findViewById(R.id.id_card_note_remark_container);
        holder.timeView = (TextView) v.findViewById(R.id.id_card_note_time);

        holder.ideaIcon = (ImageView) v.findViewById(R.id.id_book_idea);
        holder.chapterNameView = (TextView) v.findViewById(R.id.id_card_chapter_name);
        holder.summaryView = (TextView) v.findViewById(R.id.id_card_note_summary);

        holder.contentView = (TextView) v.findViewById(R.id.id_card_note_content);
        holder.delView = (ImageView) v.findViewById(R.id.id_card_topic_del);
        holder.editView = (ImageView) v.findViewById(R.id.id_card_topic_edit);
        holder.shareView = (ImageView) v.findViewById(R.id.id_card_topic_share);
        
        holder.summaryDescIcon = (ImageView) v.findViewById(R.id.id_card_note_desc_iv);
        holder.originDescIcon = (ImageView) v.findViewById(R.id.id_card_note_origin_desc_iv);

        holder.timeView.setText(Util.getyyyy_MM_dd(item.style));
        boolean hasChapter = !TextUtils.isEmpty(item.chapterName);
        holder.chapterNameView.setVisibility(hasChapter ? View.VISIBLE : View.GONE);
        if (hasChapter) {
            holder.chapterNameView.setText(item.chapterName);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.originContainer.getLayoutParams();
        params.topMargin = hasChapter ? smallMargin : largeMargin;

        boolean noSummary = TextUtils.isEmpty(item.summary);
        
        // The summary shows two lines when collapsed and up to 99 when expanded; the remark below
        // uses three lines collapsed.
        holder.summaryView.setMaxLines(item.mIsSummarySpread ? 99 : 2);
        holder.summaryView.setVisibility(noSummary ? View.GONE : View.VISIBLE);
        holder.summaryView.setText(cleanText(item.summary));
        
        
        // The summary toggle is paired with originDescIcon and the remark toggle with
        // summaryDescIcon. SpreadClickListener.onClick chooses which bean flag to update by these
        // views' ids, so the pairing and the ids must match.
        SpreadClickListener summaryListener = new SpreadClickListener(holder.originContainer, holder.summaryView, holder.originDescIcon, 2, position);
        holder.summaryView.setOnClickListener(summaryListener);
        holder.originDescIcon.setOnClickListener(summaryListener);
        
        holder.originContainer.b(item.mIsSummarySpread);
        holder.originContainer.c(2);
        holder.originContainer.d(noSummary);

        boolean noRemark = TextUtils.isEmpty(item.remarkFormat);
        holder.contentView.setMaxLines(item.mIsRemarkSpread ? 99 : 3);
        holder.contentView.setVisibility(noRemark ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.remarkContainer.getLayoutParams();
        // A missing remark sets its container's bottom margin to 0 instead of 8dp.
        lp.bottomMargin = noRemark ? 0 : remarkBottomMargin;
        holder.contentView.setText(item.remarkFormat);
      
        SpreadClickListener remarkListener = new SpreadClickListener(holder.remarkContainer, holder.contentView, holder.summaryDescIcon, 3, position);
        holder.contentView.setOnClickListener(remarkListener);
        holder.summaryDescIcon.setOnClickListener(remarkListener);
       
        holder.remarkContainer.b(item.mIsRemarkSpread);
        holder.remarkContainer.d(noRemark);
        holder.remarkContainer.c(3);

        holder.shareView.setOnClickListener(clickListener);
        holder.editView.setOnClickListener(clickListener);
        holder.delView.setOnClickListener(clickListener);
        // Each button's tag carries the bean, which clickListener reads back to report which note
        // was tapped.
        holder.shareView.setTag(item);
        holder.editView.setTag(item);
        holder.delView.setTag(item);

        // Edit and share keep their listeners but are hidden, leaving delete as the only visible
        // action here.
        holder.editView.setVisibility(View.GONE);
        holder.shareView.setVisibility(View.GONE);

        // The idea icon appears only with a remark; item.isPrivate() picks the private or public
        // drawable.
        holder.ideaIcon.setVisibility(noRemark ? View.GONE : View.VISIBLE);

        holder.ideaIcon.setImageResource(item.isPrivate() ? R.drawable.ic_idea_private : R.drawable.ic_idea_public);
    }

    /**
     * Expands or collapses one text block of one card. position is the row index captured at bind
     * time and is used to store the new state on items.
     */
    private class SpreadClickListener implements View.OnClickListener {
        
        private TextView textView;
        private ImageView descIcon;
        private int collapsedMaxLines;
        private int position;
        private BookNoteFrameLayout container;
        
        public SpreadClickListener(BookNoteFrameLayout container, TextView textView, ImageView descView,int collapsed, int position) {
            super();
            this.textView = textView;
            this.descIcon = descView;
            this.collapsedMaxLines = collapsed;
            this.position = position;
            this.container = container;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The current state is read from the view, not the bean: a hidden desc icon means the
            // text is expanded. Example: icon GONE gives isSpread true, so the text drops back to
            // collapsedMaxLines and the icon reappears.
            boolean isSpread = descIcon.getVisibility() == View.GONE;
            container.b(!isSpread);
            textView.setMaxLines(isSpread ? collapsedMaxLines : 99);
            descIcon.setVisibility(isSpread ? View.VISIBLE : View.GONE);
            String tracePage = null;
            if (v.getId() == R.id.id_card_note_content || v.getId() == R.id.id_card_note_desc_iv) {
                // Stored on the bean so the next bindItemView for this row restores the same
                // state.
                items.get(position).mIsRemarkSpread = !isSpread;
                if (!isSpread) {
                    tracePage = "open";
                }
                
            } else if (v.getId() == R.id.id_card_note_summary || v.getId() == R.id.id_card_note_origin_desc_iv) {
                items.get(position).mIsSummarySpread = !isSpread;
                if (!isSpread) {
                    tracePage = "bk";
                }
            }

            // Only an expand logs a click, with trace page open for a remark or bk for a summary;
            // a collapse logs nothing.
            if (!isSpread)
                BookNoteListFragment.logClickEvent("note_list", bookInfo.name, bookInfo.bookId, tracePage,
                        String.valueOf(items.get(position).getUnique()));
            
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            LocalIdeaBean bean = (LocalIdeaBean) v.getTag();
            // Action codes are 1 delete, 2 edit and 3 share, with 0 for any other view. With no
            // listener set, the tap is only tracked.
            int action = 0;

            if (R.id.id_card_topic_del == v.getId()) {
                action = 1;
                
            } else if (R.id.id_card_topic_edit == v.getId()) {
                action = 2;
            
            } else if (R.id.id_card_topic_share == v.getId()) {
                action = 3;
            }

            if (listener != null) {
                listener.onAction(bean, action);
            }
            
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public int positionOf(LocalIdeaBean bean) {
        // Returns -1 for an empty list or for a bean not in it; indexOf matches by equals().
        if (items == null || items.size() == 0) return -1;
        return items.indexOf(bean);
    }

    class ItemViewHolder {
        LocalIdeaBean bean;

        TextView chapterNameView;
        TextView summaryView;
        ImageView summaryDescIcon;
        ImageView originDescIcon;
        TextView timeView;
        TextView contentView;

        BookNoteFrameLayout remarkContainer;
        BookNoteFrameLayout originContainer;

        ImageView ideaIcon;

        ImageView delView;
        ImageView editView;
        ImageView shareView;
    }

    class LabelViewHolder {
        TextView dateView;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        LocalIdeaBean note = (LocalIdeaBean) getItem(position);
        // Null entries also count as labels, though getView() draws nothing for them.
        return (note == null || note instanceof CloudIndexBean) ? TYPE_LABEL : TYPE_ITEM;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalIdeaBean item = (LocalIdeaBean) getItem(position);
        // A null entry returns convertView unchanged, which may itself be null.
        if (item == null) {
            return convertView;
        }
        int type = getItemViewType(position);
        switch (type) {
        case TYPE_LABEL: {
            LabelViewHolder holder;
            if (convertView == null) {
                // Labels are inflated without a parent. Item rows are TopicReplyLinearLayout
                // instances built in code, and bindItemView looks up their children.
                convertView = LayoutInflater.from(context).inflate(R.layout.cloud_note_book_list_item_label, null);
                holder = new LabelViewHolder();
            } else {
                holder = (LabelViewHolder) convertView.getTag();
            }
            convertView.setTag(holder);
            bindLabelView(holder, convertView, item);
            break;
        }
        case TYPE_ITEM: {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = new TopicReplyLinearLayout(context);
                holder = new ItemViewHolder();
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            convertView.setTag(holder);
            bindItemView(holder, convertView, item, position);
            break;
        }
        }
        return convertView;
    }

    private void bindLabelView(LabelViewHolder holder, View v, LocalIdeaBean item) {
        holder.dateView = (TextView) v.findViewById(R.id.cloudnoteDate);
        holder.dateView.setText(Util.getyyyy_MM_dd(item.style));
        Drawable tittleIcon = context.getResources().getDrawable(R.drawable.note_tittle);
        // The note title drawable is tinted with the theme color through SRC_ATOP and used as the
        // date view's background.
        tittleIcon.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color2), PorterDuff.Mode.SRC_ATOP);
        holder.dateView.setBackgroundDrawable(tittleIcon);
    }

    /**
     * Removes a note, and also its label when that note was the label's only entry; here an entry
     * counts as a label when its positionS is empty. With [L1, A, L2, B], removing A leaves [L1,
     * L2, B]; L1 and L2 both lack a position, so L1 goes and [L2, B] remains. Removing B instead
     * leaves [L1, A, L2], where no entry follows, so L2 goes. Removing A from [L1, A, B] keeps L1,
     * because B has a position.
     */
    public void removeItem(LocalIdeaBean delItem) {
        if (bookInfo == null) {
            return;
        }
        int i = items.indexOf(delItem);
        if (i < 0) {
            return;
        }
        
        items.remove(i);
        // the preceding label goes too when no note is left under it
        boolean delLabel = false;
        int lastLabel = i - 1;
        if (lastLabel >= 0) {
            delLabel |= StringUtil.isEmpty(items.get(lastLabel).positionS);
        }

        // no item follows the removed one
        if (i >= getCount()) {
            if (delLabel) {
                items.remove(lastLabel);
            }
            return;
        }

        // A following entry with a position means the label still has notes under it, so the label
        // is kept.
        delLabel &= StringUtil.isEmpty(items.get(i).positionS);

        if (delLabel) {
            items.remove(lastLabel);
        }
    }

    public void setBookInfo(BookNoteData info) {

        // Replacing the data reloads and re-sorts items from the new BookNoteData.
        bookInfo = info;
        loadItems();
    }

    public void setListener(NoteActionListener l) {
        listener = l;
    }

    // update remark html format text
    public void update(int position, LocalIdeaBean data) {
        // position must be a valid index. The stored remark is replaced, and its display text is
        // rebuilt from that HTML.
        if (items != null && items.size() != 0) {
            LocalIdeaBean idea = items.get(position);
            idea.remark = data.remark;
            idea.remarkFormat = ZyEditorHelper.fromHtml(idea.remark);
        }
    }
}
