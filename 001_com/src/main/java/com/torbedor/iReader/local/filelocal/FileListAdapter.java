/*
 * Backs the book-import file browser list with two row kinds: file or folder rows, and group label
 * rows, chosen by each item's mUIType. The adapter keeps its own list of FileItem references and a
 * running selectedCount. Every selection change posts message 808 with the count in arg1 to the
 * supplied Handler. Sorting, removal and selection methods change the list or the items' mSelected
 * flags in place. Some of them call notifyDataSetChanged and the rest leave the refresh to the
 * caller.
 */
package com.torbedor.iReader.local.filelocal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 导入书籍adapter
 *
 */
public class FileListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Holds the rows in display order and is never reassigned to null by the shown code; sortItems
     * and getItems hand out this same instance.
     */
    private ArrayList<FileItem> items = new ArrayList<>();
    private Handler handler;
    private LayoutInflater inflater = null;
    /**
     * Public running count of checked importable files, kept in step by the click handler and the
     * bulk selection methods.
     */
    public int selectedCount;
    /**
     * File name, not a path, whose row is drawn in the theme red colour and shaken once when first
     * inflated.
     */
    private String highlightName;

    public FileListAdapter(Activity thatActivity, Handler handler, ArrayList<FileItem> thatItems, String highlightName) {
        inflater = null;
        this.activity = thatActivity;
        // 清空自己的内存
        items.clear();
        if (thatItems != null) {
            items.addAll(thatItems);
        }
        this.handler = handler;

        inflater = (LayoutInflater) thatActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedCount = 0;
        this.highlightName = highlightName;
    }

    /**
     * 选中数目变化
     */
    private void notifySelectionChanged() {
        // Without a handler, selection changes are tracked in selectedCount but nobody is told.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 808;
            msg.arg1 = selectedCount;
            handler.sendMessage(msg);
        }
    }

    private static class ItemViewHolder {
        private TextView nameText;
        private ImageView icon;
        private TextView iconTitle;
        private TextView typeText;
        private TextView sizeText;
        private TextView sumText;
        private AppCompatCheckBox selectBox;
        private View importedTag;
        private FileItem item;
        private View selectBoxFrame;
    }

    public static class LabelViewHolder {
        public TextView titleText;
        public CheckBox checkBox;
        public View line;
        public FileItem item;
    }

    /**
     * Sets a coloured text badge for a non-directory row from item.mBookType. Types 5 and 24 both
     * show the epub badge, type 4 shows an empty badge, and unknown types fall back to the txt
     * text on the blue shape. A badge longer than three characters uses the small font dimension,
     * otherwise the large one, so longer type names still fit.
     */
    private void bindBookTypeLabel(TextView label, final FileItem item) {
        if (label == null)
            return;
        if (item != null) {
            String text = "";
            // Gray is the background only for types that do not pick a colour themselves (4, 2, 3,
            // 25, 8, 9).
            int bg = R.drawable.shape_local_book_type_gray;
            switch (item.mBookType) {
                case 4:
                    break;
                case 2:
                    text = APP.getString(R.string.local_book_type_umd);
                    break;
                case 3:
                    text = APP.getString(R.string.local_book_type_chm);
                    break;
                case 5:
                    text = APP.getString(R.string.local_book_type_epub);
                    bg = R.drawable.shape_local_book_type_green;
                    break;
                case 24:
                    text = APP.getString(R.string.local_book_type_epub);
                    bg = R.drawable.shape_local_book_type_green;
                    break;
                case 12:
                    text = APP.getString(R.string.local_book_type_pdf);
                    bg = R.drawable.shape_local_book_type_orange;
                    break;
                case 25:
                    text = APP.getString(R.string.local_book_type_mobi);
                    break;
                case 8:
                    text = APP.getString(R.string.local_book_type_ebk2);
                    break;
                case 9:
                    text = APP.getString(R.string.local_book_type_ebk3);
                    break;
                case 14:
                    text = APP.getString(R.string.local_book_type_doc);
                    bg = R.drawable.shape_local_book_type_blue;
                    break;
                case 15:
                    text = APP.getString(R.string.local_book_type_docx);
                    bg = R.drawable.shape_local_book_type_blue;
                    break;
                case 16:
                    text = APP.getString(R.string.local_book_type_wps);
                    bg = R.drawable.shape_local_book_type_blue;
                    break;
                case 20:
                    text = APP.getString(R.string.local_book_type_ppt);
                    bg = R.drawable.shape_local_book_type_orange;
                    break;
                case 21:
                    text = APP.getString(R.string.local_book_type_pptx);
                    bg = R.drawable.shape_local_book_type_orange;
                    break;
                case 22:
                    text = APP.getString(R.string.local_book_type_dps);
                    bg = R.drawable.shape_local_book_type_orange;
                    break;
                case 17:
                    text = APP.getString(R.string.local_book_type_xls);
                    bg = R.drawable.shape_local_book_type_green;
                    break;
                case 18:
                    text = APP.getString(R.string.local_book_type_xlsx);
                    bg = R.drawable.shape_local_book_type_green;
                    break;
                case 19:
                    text = APP.getString(R.string.local_book_type_et);
                    bg = R.drawable.shape_local_book_type_green;
                    break;
                case 29:
                    text = APP.getString(R.string.local_book_type_hwn);
                    bg = R.drawable.shape_local_book_type_blue;
                    break;
                default:
                    text = APP.getString(R.string.local_book_type_txt);
                    bg = R.drawable.shape_local_book_type_blue;
                    break;

            }
            label.setText(text);
            label.setBackgroundDrawable(APP.getResources().getDrawable(bg));
            // Both branches set the size because recycled badge views keep the size from their
            // previous item.
            if (text.length() > 3) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, APP.getResources().getDimension(R.dimen.local_book_type_font_size_small));
            } else {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, APP.getResources().getDimension(R.dimen.local_book_type_font_size_large));

            }
        }
    }

    public void addItem(FileItem item) {
        if (item == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Subtracts order from the count and clamps at zero, so with selectedCount 2 and order 5 the
     * result is 0, not -3.
     */
    public void adjustSelectedCount(int order) {

        selectedCount = selectedCount - order;
        selectedCount = (selectedCount <= 0) ? 0 : selectedCount;

        notifySelectionChanged();
    }

    /**
     * Re-sorts only when mode differs from the stored "fileSortType" preference, which defaults to
     * 2. Asking for the current mode returns before anything changes. Modes 1 and 3 drop label
     * rows, because a flat sorted list has no groups. Mode 2 sorts and then passes the list to
     * FileLocalManager.groupByTitle. Any other mode leaves the list alone but is still stored.
     */
    public void sortItems(int mode) {
        switch (mode) {
            case 1: {
                if (SPHelper.getInstance().getInt("fileSortType", 2) == 1) {
                    return;

                }
                removeLabels();
                ArrayList<FileItem> items1 = getItems();
                Comparator<FileItem> comparator = FileComparators.getComparator(1, true);
                if (items1 != null && !items1.isEmpty() && comparator != null) {
                    Collections.sort(items1, comparator);
                }
                notifyDataSetChanged();
                break;
            }
            case 3: {
                if (SPHelper.getInstance().getInt("fileSortType", 2) == 3) {
                    return;

                }
                removeLabels();
                ArrayList<FileItem> items1 = getItems();
                Comparator<FileItem> comparator = FileComparators.getComparator(3, true);
                if (items1 != null && !items1.isEmpty() && comparator != null)
                    Collections.sort(items1, comparator);
                notifyDataSetChanged();
                break;
            }
            case 2: {

                if (SPHelper.getInstance().getInt("fileSortType", 2) == 2) {
                    return;

                }
                ArrayList<FileItem> items1 = getItems();
                Comparator<FileItem> comparator = FileComparators.getComparator(2, true);
                if (items1 != null && !items1.isEmpty() && comparator != null) {
                    Collections.sort(items1, comparator);
                    // Grouping runs only on a non-empty list after sorting, since it receives the
                    // already ordered items.
                    FileLocalManager.getInstance().groupByTitle(items1);
                }
                notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
        // Stored after sorting, so the early-return checks above compare against the previously
        // applied mode.
        SPHelper.getInstance().setInt("fileSortType", mode);
    }

    public void clearSelection() {
        selectedCount = 0;
        // On an empty list the count is reset without a message or refresh.
        if (items == null || items.size() <= 0)
            return;
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            FileItem item = items.get(i);
            if (item.mSelected) {
                item.mSelected = false;
            }
        }
        notifySelectionChanged();

        notifyDataSetChanged();
    }

    /**
     * Resets the count to zero without notifying the handler or the list.
     */
    public void deselectExcept(String strPath) {
        selectedCount = 0;
        if (items == null || items.size() <= 0)
            return;
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            FileItem item = items.get(i);
            // Compares full paths, so getFullPath must not return null for any item scanned before
            // the loop stops.
            if (!(item.getFullPath()).equals(strPath) && item.mSelected) {
                item.mSelected = false;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a file or folder row and type 1 a label row. ListView requires every mUIType
        // to be 0 or 1 to match this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (items == null) ? 1 : items.get(position).mUIType;
    }

    @Override
    public FileItem getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"DefaultLocale", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        boolean isNewView = (convertView == null);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                ItemViewHolder holder;
                if (view == null) {
                    holder = new ItemViewHolder();
                    view = inflater.inflate(R.layout.file_browser_edititem, null);
                    holder.nameText = view.findViewById(R.id.text);
                    holder.icon = view.findViewById(R.id.icon);
                    holder.iconTitle = view.findViewById(R.id.icon_title);
                    holder.typeText = view.findViewById(R.id.item_type);
                    holder.sizeText = view.findViewById(R.id.item_size);
                    holder.selectBox = view.findViewById(R.id.selectBox);
                    holder.importedTag = view.findViewById(R.id.tvinclude);
                    holder.sumText = view.findViewById(R.id.item_file_sum);
                    holder.selectBoxFrame = view.findViewById(R.id.flselectBox);
                } else {
                    holder = (ItemViewHolder) view.getTag();
                }

                final FileItem item = getItem(position);
                holder.item = item;
                // The tag is set after inflation as well as on reuse, so later getTag calls in
                // this method and in FileLocalListView find a holder.
                view.setTag(holder);
                if (item.isDirectory()) {
                    holder.iconTitle.setVisibility(View.INVISIBLE);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.iconTitle.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.INVISIBLE);
                    bindBookTypeLabel(holder.iconTitle, item);
                }
                // 文件名显示
                holder.nameText.setText(item.mFileName);
                if (item.mFile != null && !StringUtil.isEmpty(highlightName) && highlightName.equals(item.mFile.getName())) {
                    holder.nameText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
                    // The shake is posted only for freshly inflated rows, so scrolling a recycled
                    // row back into view does not shake it again. The 500 ms delay lets the row be
                    // laid out first.
                    if (isNewView) {
                        final View mainView = view;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Animation animShake = AnimationUtils.loadAnimation(mainView.getContext(), R.anim.shake);
                                mainView.startAnimation(animShake);
                            }
                        }, 500);

                    }
                } else {
                    holder.nameText.setTextColor(activity.getResources().getColor(R.color.color_common_text_primary));
                }
                holder.typeText.setVisibility(View.INVISIBLE);
                if (item.isFile()) {
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.sumText.setVisibility(View.INVISIBLE);
                    String fileSize = Util.getFileSizeFormatStr(item.mFileSize);
                    // An empty formatted size would leave the field blank, so zero-length output
                    // is shown as "0B".
                    if (fileSize.equals("")) {
                        fileSize = "0B";
                    }
                    holder.sizeText.setText(fileSize);
                    // 是否已导入
                    if (item.mImport) {
                        holder.selectBox.setVisibility(View.INVISIBLE);
                        holder.importedTag.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectBox.setVisibility(View.VISIBLE);
                        holder.importedTag.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.sumText.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.INVISIBLE);
                    // For folders mFileSize is printed as a plain number followed by the "item"
                    // string instead of being formatted as a byte size.
                    holder.sumText.setText(String.format("%d %s", item.mFileSize, APP.getString(R.string.item)));
                    holder.selectBox.setVisibility(View.INVISIBLE);
                    holder.importedTag.setVisibility(View.INVISIBLE);
                }
                // 如果已导入，则只显示已导入标志。否则显示checkBox
                holder.selectBox.setChecked(item.mSelected);
                // A new listener is set on every bind so it always captures the row's current item
                // rather than the one the recycled view last showed.
                holder.selectBox.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View thisInstance) {
                        // Flips the item's own flag and moves the shared count by one in the same
                        // direction, then reports the new total.
                        item.mSelected = !item.mSelected;
                        if (item.mSelected) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        notifySelectionChanged();
                        SensorsDataAutoTrackHelper.trackViewOnClick(thisInstance);
                    }
                });
            }
            break;
            case 1: {
                LabelViewHolder holder;
                if (view == null) {
                    holder = new LabelViewHolder();
                    view = inflater.inflate(R.layout.file_browser_label_layout_index, null);
                    holder.titleText = view.findViewById(R.id.file_list_label_text);
                    holder.line = view.findViewById(R.id.file_list_label_line);
                    view.setTag(holder);
                } else {
                    holder = (LabelViewHolder) view.getTag();
                }

                holder.item = getItem(position);
                view.setTag(holder);
                // Label rows show mTitle and have no checkbox or click handling here.
                holder.titleText.setText(holder.item.mTitle);
            }
            break;
            default:
                break;
        }

        return view;
    }

    public String getHighlightName() {
        return highlightName;
    }

    /**
     * Counts real files not yet imported. Label rows and folders are excluded, so [label, folder,
     * a.txt imported, b.txt] gives 1.
     */
    public int countUnimportedFiles() {
        if (items == null)
            return 0;
        int count = 0;
        for (int i = 0, s = items.size(); i < s; ++i) {
            final FileItem item = items.get(i);
            if (!item.isLabel() && !item.isDirectory() && !item.mImport) {
                count += 1;
            }
        }
        return count;
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    /**
     * Removes label rows in place. The index advances only when nothing was removed, because
     * removal shifts the next element into slot i.
     */
    public void removeLabels() {
        if (items == null)
            return;
        int i = 0;
        while (true) {
            if (items == null || i >= items.size()) {
                break;
            }
            if (items.get(i).isLabel()) {
                items.remove(i);
            } else {
                i++;
            }
        }

    }

    /**
     * 从列表中删除一项（只删除项不删除数据）
     *
     * @param item
     */
    public void removeItem(FileItem item) {
        // Removes a lone label left behind by the removal. If the removed item was last and
        // preceded by a label, or sat between two labels, that preceding label goes too. Example:
        // [L1, A, L2, B] removing A finds L1 before and L2 after, removes index 1 then index 0,
        // and leaves [L2, B]. The higher index is removed first so the lower one still points at
        // the label. indexOf relies on FileItem.equals.
        if (items == null || items.size() == 0) {
            return;
        }
        int pos = items.indexOf(item);
        if (pos < 0) {
            return;
        }
        if (pos == items.size() - 1) {
            int prePos = pos - 1;
            if (prePos >= 0) {
                if (items.get(prePos).isLabel()) {
                    items.remove(pos);
                    items.remove(prePos);
                } else {
                    items.remove(pos);
                }
            } else {
                items.remove(pos);
            }
        } else {
            int prePos = pos - 1;
            int nextPos = pos + 1;
            if (prePos >= 0 && nextPos <= items.size() - 1) {
                FileItem preItem = items.get(prePos);
                FileItem nextItem = items.get(nextPos);
                if (preItem.isLabel() && nextItem.isLabel()) {
                    //(A+B)
                    items.remove(pos);//删除B
                    items.remove(prePos);//删除A
                } else {
                    items.remove(pos);//(A+B+C) 删除B
                }
            } else {
                items.remove(pos);
            }
        }
    }

    /**
     * 从列表中删除一项并刷新选中数目
     *
     * @param item
     */
    public void deleteItem(FileItem item) {
        // Does the list removal and the refresh together. The count is lowered only if the removed
        // item was checked.
        if (item == null) {
            return;
        }
        removeItem(item);
        if (item.mSelected) {
            selectedCount--;
            notifySelectionChanged();
        }

        notifyDataSetChanged();
    }

    /**
     * 选择所有的file
     */
    public void selectAllImportable() {
        // Checks every item that can be imported and is not yet imported, and unchecks everything
        // else. The count is rebuilt from scratch, so it ends up equal to the number of checked
        // items.
        selectedCount = 0;
        if (items == null || items.size() <= 0)
            return;
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            FileItem item = items.get(i);
            if (item.canImport() && !item.mImport) {
                item.mSelected = true;
                selectedCount++;
            } else {
                item.mSelected = false;
            }
        }
        notifySelectionChanged();

        notifyDataSetChanged();
    }

    public void setHighlightName(String entry) {
        this.highlightName = entry;

    }

    /**
     * Swaps in new rows and zeroes the count without calling notifyDataSetChanged or the handler;
     * the caller must refresh.
     */
    public void replaceItems(ArrayList<FileItem> bookShelfItems) {
        items.clear();
        if (bookShelfItems != null) {
            items.addAll(bookShelfItems);
        }
        selectedCount = 0;
    }

    public void setItemFile(FileItem item, String entry) {
        if (item != null && !TextUtils.isEmpty(entry)) {
            // Rebinds the item to the file at the given path and redraws. Empty or null paths and
            // null items are ignored.
            item.setFile(new File(entry), null);
            notifyDataSetChanged();
        }
    }

    /**
     * Same reset as replaceItems, also leaving the refresh to the caller.
     */
    public void replaceItemsNoRefresh(ArrayList<FileItem> bookShelfItems) {
        items.clear();
        if (bookShelfItems != null) {
            items.addAll(bookShelfItems);
        }
        selectedCount = 0;
    }

    public void replaceItemsAndRefresh(ArrayList<FileItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        selectedCount = 0;
        // Unlike the two methods above, this also redraws the list, but it still does not post the
        // new zero count to the handler.
        notifyDataSetChanged();
    }

    /**
     * Recounts selectedCount from the items' flags, counting only checked items that can still be
     * imported, then reports and redraws.
     */
    public void countSelectedImportable() {
        selectedCount = 0;
        if (items == null || items.size() <= 0)
            return;
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            FileItem item = items.get(i);
            if (item.mSelected && item.canImport()) {
                selectedCount++;
            }
        }
        notifySelectionChanged();

        notifyDataSetChanged();

    }
}
