package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.vellelor.iReaderFree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the cloud shelf lists (books, albums, reservations): holds the rows, the edit-mode
 * selection and the listeners, inflates one row layout and leaves the binding to
 * {@link #bindItem}.
 */
public abstract class CloudListAdapter<T extends CloudBookInfo> extends BaseAdapter {

    /** Edit-mode callbacks shared by the cloud lists. */
    public interface ReserveListener {
        /** {@code allCount} rows are selected, {@code selectableCount} of them can still go to the shelf. */
        void onSelectionChanged(int allCount, int selectableCount);

        /** Edit mode ended after a delete; {@code isEmpty} when no rows are left. */
        void onEditFinished(boolean isEmpty);

        /** A row was tapped outside edit mode. */
        void onItemClick(View v);
    }

    protected final Context context;
    protected final DisplayMetrics displayMetrics;
    /**
     * SimpleDateFormat and the shared date are not thread-safe; binders must use them on the main
     * thread only.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /** Reused by the binders for formatting times. */
    protected final Date date = new Date();
    protected List<T> dataList = new ArrayList<>();

    /**
     * Public and not guarded: whoever sets it must refresh the list.
     */
    public boolean mEditMode;
    /**
     * With mInShelfCount this must match the mSelect flags of dataList; every method that changes
     * the flags updates both counts.
     */
    public int mSelectedCount;
    /** Selected rows that are already on the shelf. */
    public int mInShelfCount;

    protected ReserveListener itemClickListener;
    protected View.OnLongClickListener longClickListener;
    protected ICloudBookStatus<View> bookStatusListener;
    /** Click on a row's action button: hands the button (tagged with its row) to the status listener. */
    protected final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bookStatusListener != null) {
                bookStatusListener.onEventChangeStatus(v);
            }
        }
    };

    public CloudListAdapter(Context context) {
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    /** Binds one row. */
    protected abstract void bindItem(ViewHolder holder, T item);

    /** Puts the selected rows on the shelf; lists that cannot do so ignore it. */
    protected void addToBookshelf(CloudFragment.OnDownloadStatusListener listener) {
    }

    /** Deletes the selected rows; lists that cannot do so ignore it. */
    protected void deleteSelected() {
    }

    /** Shows the row's action (download, open, add to shelf) on {@code view}. */
    public void updateActionButton(TextView view, T item) {
    }

    public void addSelectedToShelf(CloudFragment.OnDownloadStatusListener listener) {
        addToBookshelf(listener);
    }

    public void setData(List<T> list) {
        // The given list is kept, not copied; null becomes an empty list.
        dataList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return dataList;
    }

    public void setEditListener(ReserveListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setBookStatusListener(ICloudBookStatus<View> listener) {
        this.bookStatusListener = listener;
    }

    public void removeBook(T item) {
        // Only a selected row changes the counts, and the listener hears of it before the list
        // refreshes.
        if (dataList.remove(item)) {
            if (item.mSelect) {
                item.mSelect = false;
                mSelectedCount--;
                if (item.mIsInBookShelf) {
                    mInShelfCount--;
                }
                notifySelectionChanged();
            }
            notifyDataSetChanged();
        }
    }

    public void updateItem(int position, T item) {
        // A position out of range replaces nothing but the list still refreshes.
        if (position >= 0 && position < dataList.size()) {
            dataList.set(position, item);
        }
        notifyDataSetChanged();
    }

    /** Moves {@code item} to the top of the list (used after it was read). */
    public void resortItem(T item) {
        // Items not in the list are left out, with no refresh.
        if (dataList.remove(item)) {
            dataList.add(0, item);
            notifyDataSetChanged();
        }
    }

    public void toggleSelect(T item) {
        item.mSelect = !item.mSelect;
        // Selecting adds one and deselecting takes one, from both counts when the book is on the
        // shelf.
        int delta = item.mSelect ? 1 : -1;
        mSelectedCount += delta;
        if (item.mIsInBookShelf) {
            mInShelfCount += delta;
        }
        notifySelectionChanged();
    }

    public void selectAll() {
        // Counts are rebuilt from zero so earlier selections are not counted twice.
        mSelectedCount = 0;
        mInShelfCount = 0;
        for (T item : dataList) {
            item.mSelect = true;
            mSelectedCount++;
            if (item.mIsInBookShelf) {
                mInShelfCount++;
            }
        }
        notifySelectionChanged();
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (T item : dataList) {
            item.mSelect = false;
        }
        mSelectedCount = 0;
        mInShelfCount = 0;
        notifySelectionChanged();
        notifyDataSetChanged();
    }

    /** Reports the selection counts to the edit listener. */
    public void notifySelectionChanged() {
        if (itemClickListener != null) {
            // The second number is what can still go to the shelf, e.g. 5 selected with 2 on the
            // shelf gives 3.
            itemClickListener.onSelectionChanged(mSelectedCount, mSelectedCount - mInShelfCount);
        }
    }

    /**
     * Removes the rows at the comma separated positions (for example "0,3") after a delete, leaves
     * edit mode and tells the edit listener whether the list is now empty.
     */
    protected void onItemsDeleted(String positions) {
        if (!TextUtils.isEmpty(positions)) {
            List<String> parts = Arrays.asList(positions.split(","));
            List<Integer> indexes = new ArrayList<>();
            for (String part : parts) {
                try {
                    // Parts that are not numbers are skipped; the other positions are still
                    // removed.
                    indexes.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
            // Highest positions first, so each removal leaves the lower positions still pointing
            // at their rows.
            java.util.Collections.sort(indexes, java.util.Collections.<Integer>reverseOrder());
            for (int index : indexes) {
                // Positions outside the list are ignored.
                if (index >= 0 && index < dataList.size()) {
                    dataList.remove(index);
                }
            }
        }
        // Edit mode ends with nothing selected, whatever was removed.
        mSelectedCount = 0;
        mInShelfCount = 0;
        mEditMode = false;
        for (T item : dataList) {
            item.mSelect = false;
        }
        notifyDataSetChanged();
        if (itemClickListener != null) {
            itemClickListener.onEditFinished(dataList.isEmpty());
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position throws.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cloud_book_list_item, parent, false);
            holder = new ViewHolder(convertView);
            // The holder lives under tag_key because the plain tag of itemView carries the item.
            convertView.setTag(R.id.tag_key, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_key);
        }
        holder.position = position;
        T item = getItem(position);
        holder.itemView.setTag(item);
        // The row and its position are both tagged so click handlers need not look them up.
        holder.itemView.setTag(R.id.cloud_item_position, position);
        // The action button carries its item, which is how actionClickListener's status listener
        // knows the row.
        holder.actionView.setTag(item);
        holder.itemView.setOnLongClickListener(longClickListener);
        bindItem(holder, item);
        return convertView;
    }

    /** Views of one row; {@link #position} is the row it is bound to. */
    public class ViewHolder {
        public int position;
        public final View rootView;
        public final View itemView;
        public final MultiShapeView coverView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView timeView;
        public final TextView actionView;
        public final TextView actionButton;
        public final TextView buyButton;
        public final View inShelfView;
        public final View selectView;
        public final View indicatorView;
        public final View albumTagView;
        /** Cache key of the cover being loaded, to drop answers for a recycled row. */
        public String coverPath;
        /**
         * Key of the cover expected on this row; together with coverPath it lets a late cover be
         * matched to the row.
         */
        public String coverKey;

        ViewHolder(View root) {
            rootView = root;
            itemView = root.findViewById(R.id.cloud_item_layout);
            coverView = root.findViewById(R.id.cloudBookCover);
            titleView = root.findViewById(R.id.cloud_item_title);
            subtitleView = root.findViewById(R.id.cloud_item_subtitle);
            timeView = root.findViewById(R.id.cloud_item_time);
            actionView = root.findViewById(R.id.cloud_item_action);
            // Both fields name the same view.
            actionButton = actionView;
            buyButton = root.findViewById(R.id.cloud_item_buy);
            inShelfView = root.findViewById(R.id.cloud_item_in_shelf);
            selectView = root.findViewById(R.id.cloud_item_select);
            indicatorView = root.findViewById(R.id.cloud_item_indicator);
            albumTagView = root.findViewById(R.id.cloud_item_album_tag);
        }

        /** Shows the name, with {@code keyword} highlighted when searching. */
        public void setName(String name, String keyword) {
            titleView.setText(highlight(name, keyword));
        }

        /** Shows the author in the subtitle row, with {@code keyword} highlighted. */
        public void setAuthor(String author, String keyword) {
            subtitleView.setText(highlight(author, keyword));
        }

        public void setSubtitle(String subtitle, String keyword) {
            subtitleView.setText(highlight(subtitle, keyword));
        }

        private CharSequence highlight(String text, String keyword) {
            if (text == null) {
                return "";
            }
            if (TextUtils.isEmpty(keyword)) {
                return text;
            }
            // Case-insensitive and only the first match, e.g. "piece" in "One Piece" colours
            // characters 4 to 9.
            int start = text.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
            if (start < 0) {
                return text;
            }
            SpannableString span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_selected_red_color)),
                    start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }
    }
}
