/*
 * Feeds a ListView with file entries mixed with section title rows, and tracks how many entries
 * the user has selected. Entries of UI type 0 are drawn as selectable file rows and type 1 as
 * section labels. Selection is stored in each item's mSelect flag, and selectedCount mirrors the
 * number of selected non-title entries; changes to the count are reported to the owning handler
 * through notifySelectChanged together with the list mode. The presenter picks the selection rule:
 * when isFromWifi is true only upload status 0 or 4 qualifies, otherwise only items that are not
 * imported. Sorting strips the titles, reorders the list and, for modes 1 and 2, inserts headers
 * again.
 */
package com.torbedor.iReader.local.fileindex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.local.filelocal.LocalFileHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.WifiSendBookPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the list passed in by reference, not a copy, so removals and sorts done here also change
 * the caller's list.
 */
public class FileIndexAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Consulted for the wifi/import selection rule and for the stored sort index;
     * getSelectableCount, selectAll and sort call it without a null check, so it must be non-null
     * when they run.
     */
    private WifiSendBookPresenter presenter;
    /**
     * data set
     **/
    private ArrayList<FileIndexItem> items;
    /**
     * parent activity
     **/
    private Activity activity;
    /**
     * parent handler
     **/
    private Handler handler;
    /**
     * parent list mode
     **/
    private int listMode;

    /**
     * selected count
     **/
    private int selectedCount;

    /**
     * Starts selectedCount at zero whatever mSelect flags itemData already carries;
     * updateSelectedCount recounts them.
     */
    public FileIndexAdapter(Activity act, ArrayList<FileIndexItem> itemData, Handler mainHandler, int mode, WifiSendBookPresenter presenter) {
        activity = act;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = itemData;
        handler = mainHandler;
        listMode = mode;
        selectedCount = 0;
        this.presenter = presenter;
    }

    /**
     * called when data set or select changed
     */
    private void notifySelectChanged() {
        // Without a handler the new count is simply not reported anywhere.
        if (handler == null)
            return;
        Message m = new Message();
        // The receiver identifies the message by what 8160, reads the selected count from arg1 and
        // reads the list mode from arg2.
        m.what = 8160;
        m.arg1 = selectedCount;
        m.arg2 = listMode;
        handler.sendMessage(m);
    }

    /**
     * Clears every mSelect flag and the count, but unlike deselectAll it sends no handler message
     * and does not redraw, so the caller must notify if the visible state matters.
     */
    public void clearSelection() {
        selectedCount = 0;
        int i;
        if (items == null || items.size() <= 0)
            return;
        FileIndexItem item;
        int len = items.size();
        for (i = 0; i < len; i++) {
            item = items.get(i);
            if (item.mSelect) {
                item.mSelect = false;
            }
        }
    }

    /**
     * Same clearing as clearSelection, then reports the zero count and redraws; on a null or empty
     * list it returns before notifying, though the count is already zero.
     */
    public void deselectAll() {
        selectedCount = 0;
        int i;
        if (items == null || items.size() <= 0)
            return;
        FileIndexItem item;
        int len = items.size();
        for (i = 0; i < len; i++) {
            item = items.get(i);
            if (item.mSelect) {
                item.mSelect = false;
            }
        }
        notifySelectChanged();
        notifyDataSetChanged();
    }

    /**
     * Counts entries by the same rules selectAll uses: titles never count, imported items are
     * skipped outside wifi mode, and in wifi mode only upload status 0 or 4 counts. Example: a
     * title, an imported file and a plain file give 1 outside wifi mode.
     */
    public int getSelectableCount() {
        if (items == null) return 0;
        int i, len, c = 0;
        FileIndexItem item;
        len = items.size();
        for (i = 0; i < len; i++) {
            item = items.get(i);
            if (item.isTitle()) continue;
            if (!presenter.isFromWifi() && item.isImport())
                continue;
            if (presenter.isFromWifi() && item.mUploadStatus != 0 && item.mUploadStatus != 4)
                continue;
            c++;
        }
        return c;
    }

    public ArrayList<FileIndexItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * Returns null for positions past the end, e.g. position 5 in a five-item list, rather than
     * throwing.
     */
    @Override
    public FileIndexItem getItem(int position) {
        if (items == null || items.size() < position + 1)
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Three view types are declared, but getView builds rows only for types 0 and 1; any other
     * type returns convertView unchanged.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's mUIType is used directly as the view type, so ListView requires it to lie in
        // 0..2 to match getViewTypeCount.
        if (items == null) return 1;
        return items.get(position).mUIType;
    }

    /**
     * Collects entries that are selected and have upload status 0 or 4 regardless of wifi mode;
     * items must be non-null here.
     */
    public ArrayList<FileIndexItem> getSelectedUploadable() {
        ArrayList<FileIndexItem> selectItems = new ArrayList<>();
        FileIndexItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item.mSelect && (item.mUploadStatus == 0 || item.mUploadStatus == 4)) {
                selectItems.add(item);
            }
        }
        return selectItems;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row layout follows the item's mUIType, and ListView only hands back a convertView of the
        // same type, so the holder casts below match the row kind.
        int type = getItemViewType(position);
        View v = convertView;
        EditViewHolder holder = null;
        LabelViewHolder labelHolder;
        FileIndexItem theItem;
        switch (type) {
            case 0:
                // A new row is inflated and its child views cached in an EditViewHolder, which
                // becomes the row's tag below so that recycled rows skip the findViewById calls.
                if (convertView == null) {
                    holder = new EditViewHolder();
                    v = inflater.inflate(R.layout.file_browser_edititem_index, null);
                    holder.name = (TextView) v.findViewById(R.id.text);
                    holder.title = (TextView) v.findViewById(R.id.icon_title);
                    holder.typeText = (TextView) v.findViewById(R.id.item_type);
                    holder.sizeText = (TextView) v.findViewById(R.id.item_size);
                    holder.checkBox = (AppCompatCheckBox) v.findViewById(R.id.selectBox);
                    holder.includeTag = (TextView) v.findViewById(R.id.tvinclude);
                    holder.serverIcon = v.findViewById(R.id.item_in_server);
                } else {
                    holder = (EditViewHolder) v.getTag();
                }

                final EditViewHolder fHolder = holder;
                FileIndexItem item = getItem(position);
                holder.item = item;
                // The separator line is hidden on the first row so the list does not begin with a
                // divider.
                if (position == 0) {
                    v.findViewById(R.id.file_list_label_line).setVisibility(View.INVISIBLE);
                } else {
                    v.findViewById(R.id.file_list_label_line).setVisibility(View.VISIBLE);
                }
                v.setTag(fHolder);
                bindTypeLabel(fHolder.title, item);
                // Highlights the keyword by replacing each regex match of mKeywordEscape (built by
                // setKeyword) with a coloured font tag and rendering the result as HTML; if the
                // replacement throws, the plain name is shown instead.
                if (!TextUtils.isEmpty(mKeyword)
                        && item.mFileName
                        .contains(mKeyword)) {
                    try {
                        String text = item.mFileName
                                .replaceAll(mKeywordEscape,
                                        "<font color='#E8554D'>" + mKeyword
                                                + "</font>");
                        fHolder.name.setText(Html.fromHtml(text));
                    } catch (Exception e) {
                        fHolder.name.setText(item.mFileName);
                    }
                } else {
                    fHolder.name.setText(item.mFileName);
                }
                // typeText receives the formatted size and sizeText the creation date; an empty
                // formatted size is shown as 0B.
                String sizeText = Util.getFileSizeFormatStr(item.mFileSize);
                if (sizeText.equals("")) {
                    sizeText = "0B";
                }
                fHolder.typeText.setText(sizeText);
                fHolder.sizeText.setText(LocalFileHelper.formatDate(item.mCreateTime));
                // In wifi mode the whole row toggles selection, but only for upload status 0 or 4.
                // Other rows show the sent tag and a flat background, and drop any click listener
                // left over from a recycled row.
                if (presenter != null && presenter.isFromWifi()) {
                    fHolder.includeTag.setText(R.string.wifi_client_sended);
                    if ((item.mUploadStatus == 0) || (item.mUploadStatus == 4)) {
                        fHolder.checkBox.setVisibility(View.VISIBLE);
                        fHolder.includeTag.setVisibility(View.INVISIBLE);
                        v.setBackgroundDrawable(APP.getResources().getDrawable(R.drawable.selector_local_item_back));
                        final CheckBox checkBox = fHolder.checkBox;
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                // The row click sets the checkbox state by hand because the tap
                                // did not land on the checkbox, and the count moves by one in step
                                // with the flag.
                                item.mSelect = !item.mSelect;
                                selectedCount = item.mSelect ? selectedCount + 1 : selectedCount - 1;
                                checkBox.setChecked(item.mSelect);
                                notifySelectChanged();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        fHolder.checkBox.setVisibility(View.INVISIBLE);
                        fHolder.includeTag.setVisibility(View.VISIBLE);
                        v.setBackgroundColor(APP.getResources().getColor(R.color.color_fffcfcfc));
                        v.setOnClickListener(null);
                    }
                } else {
                    // Outside wifi mode, imported items show the include tag in place of the
                    // checkbox, so they cannot be ticked here.
                    if (item.isImport()) {
                        fHolder.checkBox.setVisibility(View.INVISIBLE);
                        fHolder.includeTag.setVisibility(View.VISIBLE);
                    } else {
                        fHolder.checkBox.setVisibility(View.VISIBLE);
                        fHolder.includeTag.setVisibility(View.INVISIBLE);
                    }

                }
                // The server icon shows when the item is marked as in the server or has upload
                // status 5.
                fHolder.serverIcon.setVisibility((item.mIsInServer || item.mUploadStatus == 5) ? View.VISIBLE : View.INVISIBLE);

                // A tap on the checkbox toggles its own checked state, so its listener only flips
                // the flag, adjusts the count by one and reports it.
                fHolder.checkBox.setChecked(item.mSelect);
                fHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        item.mSelect = !item.mSelect;
                        selectedCount = item.mSelect ? selectedCount + 1 : selectedCount - 1;
                        notifySelectChanged();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                break;
            // Section label row; its LabelViewHolder tag is what FileIndexListView checks to
            // recognise header rows.
            case 1:
                if (convertView == null) {
                    labelHolder = new LabelViewHolder();
                    v = inflater.inflate(R.layout.file_browser_label_layout_index, null);
                    labelHolder.labelText = v
                            .findViewById(R.id.file_list_label_text);
                    v.setTag(labelHolder);
                } else {
                    labelHolder = (LabelViewHolder) v.getTag();
                }
                theItem = getItem(position);
                labelHolder.item = theItem;
                if (position == 0) {
                    v.findViewById(R.id.file_list_label_line).setVisibility(View.INVISIBLE);
                } else {
                    v.findViewById(R.id.file_list_label_line).setVisibility(View.VISIBLE);
                }
                v.setTag(labelHolder);
                char newLabel = theItem.mTitle;
                String newText = "";
                // mTitle values 1 to 4 are codes turned into text by LocalFileHelper.toLabel; any
                // other char is shown as itself.
                if (newLabel <= 4 && newLabel >= 1) {
                    newText = LocalFileHelper.toLabel(newLabel);
                } else {
                    newText = String.valueOf(newLabel);
                }
                labelHolder.labelText.setText(newText);
                break;
            default:
                break;
        }
        return v;
    }

    /**
     * Selects each entry getSelectableCount would count and clears the flag on all others, so the
     * rebuilt count equals that method's result. The count is then reported and the list redrawn.
     */
    public void selectAll() {
        selectedCount = 0;
        int i;
        if (items == null || items.size() <= 0)
            return;
        FileIndexItem item;
        int len = items.size();
        for (i = 0; i < len; i++) {
            item = items.get(i);
            if (presenter.isFromWifi() ? (item.mUploadStatus == 0 || item.mUploadStatus == 4) : !item.isImport()) {
                if (!item.isTitle()) {
                    item.mSelect = true;
                    selectedCount++;
                } else
                    item.mSelect = false;
            } else
                item.mSelect = false;
        }
        notifySelectChanged();
        notifyDataSetChanged();
    }


    /**
     * The index advances only when nothing was removed, because a removal shifts the next entry
     * into slot i; e.g. titles at 0 and 1 are both removed while i stays at 0.
     */
    public void removeTitles() {
        if (items == null) {
            return;
        }
        FileIndexItem tmpItem;
        int i = 0;
        while (items != null && i < items.size()) {
            tmpItem = items.get(i);
            if (tmpItem.isTitle()) {
                items.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Removes the item and, where its section would be left empty, the title before it. For the
     * last entry the preceding title goes if present; elsewhere it goes only when the next entry
     * is also a title. An entry at index 0 never takes a title with it.
     */
    public void removeItemWithTitle(FileIndexItem item) {
        if (items == null || items.size() == 0)
            return;
        // indexOf matches by equals and finds only the first occurrence; an item not in the list
        // leaves it untouched.
        int offset = items.indexOf(item);
        if (offset >= 0) {
            if (offset == items.size() - 1) {
                // last one
                if (offset - 1 >= 0) {
                    if (items.get(offset - 1).isTitle()) {
                        // has title before, delete self and the title
                        items.remove(offset);
                        items.remove(offset - 1);
                    } else {
                        // delete self
                        items.remove(offset);
                    }
                } else {
                    // delete self
                    items.remove(offset);
                }
            } else {
                if (offset - 1 >= 0 && offset + 1 <= items.size() - 1) {
                    FileIndexItem before = items.get(offset - 1), after = items.get(offset + 1);
                    if (before.isTitle() && after.isTitle()) {
                        // sandwich title, delete both
                        items.remove(offset);
                        items.remove(offset - 1);
                    } else {
                        // delete self
                        items.remove(offset);
                    }
                } else {
                    // delete self
                    items.remove(offset);
                }
            }
        }
    }

    /**
     * Drops the item through removeItemWithTitle and, if it was selected, lowers the count by one
     * and reports it; the item's own mSelect flag is left as it was.
     */
    public void removeItem(FileIndexItem item) {
        if (item == null)
            return;
        removeItemWithTitle(item);
        if (item.mSelect) {
            selectedCount--;
            notifySelectChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds mKeywordEscape by prefixing a backslash to each character listed in mRegexChars, so
     * a.b becomes a\.b and matches a literal dot in replaceAll. An empty or null keyword turns
     * highlighting off through mKeyword but keeps the previous escaped form.
     */
    public void setKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            while (index < keyword.length()) {
                String temp = keyword.substring(index, index + 1);
                boolean substituted = false;
                for (int i = 0; i < mRegexChars.length; i++) {
                    if (mRegexChars[i].equals(temp)) {
                        sb.append("\\" + temp);
                        substituted = true;
                        break;
                    }
                }
                if (!substituted) {
                    sb.append(temp);
                }
                index++;
            }
            mKeywordEscape = sb.toString();
        }
        mKeyword = keyword;
    }

    /**
     * Mode 2 sorts and adds pinyin headers, mode 1 sorts and adds time headers, and mode 3 sorts
     * without headers. A mode equal to the presenter's stored index returns early and leaves the
     * list alone; any other value, unknown ones included, is stored at the end.
     */
    public void sort(int sortMode) {
        switch (sortMode) {
            case 2: {
                if (presenter.getSortTypeIndex(1) == sortMode) return;
                // Titles are removed first so the comparator sees only file entries and the header
                // pass does not find old headers.
                removeTitles();
                ArrayList<FileIndexItem> items = getItems();
                Comparator comparator = FileIndexComparators.getComparator(sortMode, true);
                if (items != null && !items.isEmpty() && comparator != null) {
                    Collections.sort(items, comparator);
                    FileIndexManager.getInstance().addPinyinHeaders(items);
                }
                notifyDataSetChanged();
                break;
            }
            case 3: {
                if (presenter.getSortTypeIndex(1) == sortMode) return;
                removeTitles();
                ArrayList<FileIndexItem> items = getItems();
                Comparator comparator = FileIndexComparators.getComparator(sortMode, true);
                if (items != null) {
                    Collections.sort(items, comparator);
                }
                notifyDataSetChanged();
                break;
            }
            case 1: {
                if (presenter.getSortTypeIndex(1) == sortMode) return;
                removeTitles();
                ArrayList<FileIndexItem> items = getItems();
                Comparator comparator = FileIndexComparators.getComparator(sortMode, true);
                if (items != null && !items.isEmpty() && comparator != null) {
                    Collections.sort(items, comparator);
                    FileIndexManager.getInstance().addTimeHeaders(items);
                }
                notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
        presenter.setSortTypeIndex(sortMode);
    }

    /**
     * Replaces the backing list and resets the count to zero without sending a handler message;
     * selection flags already set in newData stay uncounted until updateSelectedCount runs.
     */
    public void setItems(ArrayList<FileIndexItem> newData) {
        selectedCount = 0;
        this.items = newData;
        notifyDataSetChanged();
    }

    /**
     * Points the item at a new file path and redraws; a null item or an empty path is ignored.
     */
    public void updateItemPath(FileIndexItem item, String path) {
        if (item == null || TextUtils.isEmpty(path))
            return;
        item.updateFile(new File(path));
        notifyDataSetChanged();
    }

    /**
     * Clamps at zero: a count of 2 decreased by 5 becomes 0, not -3.
     */
    public void decreaseSelectedCount(int decrease) {
        selectedCount -= decrease;
        selectedCount = selectedCount <= 0 ? 0 : selectedCount;
        notifySelectChanged();
    }

    /**
     * Recomputes the count from the mSelect flags, skipping titles, so flags set directly on items
     * are reflected; then reports and redraws.
     */
    public void updateSelectedCount() {
        selectedCount = 0;
        int i;
        if (items == null || items.size() <= 0)
            return;
        FileIndexItem item;
        int len = items.size();
        for (i = 0; i < len; i++) {
            item = items.get(i);
            if (item.mSelect) {
                if (!item.isTitle()) {
                    selectedCount++;
                }

            }
        }
        notifySelectChanged();
        notifyDataSetChanged();
    }

    /**
     * Cached child views of a file row, plus the item last bound to it.
     */
    public static class EditViewHolder {
        public TextView title;
        public TextView name;
        public TextView detail;
        public TextView badge;
        public AppCompatCheckBox checkBox;
        public TextView typeText;
        public TextView sizeText;
        public TextView includeTag;
        public View serverIcon;
        public FileIndexItem item;
    }

    /**
     * Cached label text of a title row; finding this type as a row's tag marks the row as a header
     * in FileIndexListView.
     */
    public static class LabelViewHolder {
        public CheckBox labelCheckBox;
        public TextView labelText;
        public FileIndexItem item;
    }

    private String mKeyword;
    private String mKeywordEscape;
    /**
     * Only these two characters are escaped by setKeyword; any others go into the regex unchanged.
     */
    private String[] mRegexChars = new String[]{".", "*"};

    /**
     * 根据类型绑定不同的标签
     *
     * @param tv         标签控件
     * @param fileIndexItem 本地文件
     */
    private void bindTypeLabel(TextView tv, FileIndexItem fileIndexItem) {
        // Maps mBookType to a short type label and a coloured badge. Unlisted types get the
        // default label with a blue badge, and type 4 gets an empty label on the gray badge.
        if (tv == null || fileIndexItem == null) {
            return;
        }
        String name = "";
        int background = R.drawable.shape_local_book_type_gray;
        switch (fileIndexItem.mBookType) {
            case 2:
                name = APP.getString(R.string.local_book_type_umd);
                break;
            case 3:
                name = APP.getString(R.string.local_book_type_chm);
                break;
            case 29:
                name = APP.getString(R.string.local_book_type_hwn);
                background = R.drawable.shape_local_book_type_blue;
                break;
            case 12:
                name = APP.getString(R.string.local_book_type_pdf);
                background = R.drawable.shape_local_book_type_orange;
                break;
            case 4:
                name = "";
                break;
            case 8:
                name = APP.getString(R.string.local_book_type_ebk2);
                break;
            case 9:
                name = APP.getString(R.string.local_book_type_ebk3);
                break;
            case 5:
            case 24:
                name = APP.getString(R.string.local_book_type_epub);
                background = R.drawable.shape_local_book_type_green;
                break;
            case 25:
                name = APP.getString(R.string.local_book_type_mobi);
                break;
            case 14:
                name = APP.getString(R.string.local_book_type_doc);
                background = R.drawable.shape_local_book_type_blue;
                break;
            case 15:
                name = APP.getString(R.string.local_book_type_docx);
                background = R.drawable.shape_local_book_type_blue;
                break;
            case 16:
                name = APP.getString(R.string.local_book_type_wps);
                background = R.drawable.shape_local_book_type_blue;
                break;
            case 20:
                name = APP.getString(R.string.local_book_type_ppt);
                background = R.drawable.shape_local_book_type_orange;
                break;
            case 21:
                name = APP.getString(R.string.local_book_type_pptx);
                background = R.drawable.shape_local_book_type_orange;
                break;
            case 22:
                name = APP.getString(R.string.local_book_type_dps);
                background = R.drawable.shape_local_book_type_orange;
                break;
            case 17:
                name = APP.getString(R.string.local_book_type_xls);
                background = R.drawable.shape_local_book_type_green;
                break;
            case 18:
                name = APP.getString(R.string.local_book_type_xlsx);
                background = R.drawable.shape_local_book_type_green;
                break;
            case 19:
                name = APP.getString(R.string.local_book_type_et);
                background = R.drawable.shape_local_book_type_green;
                break;
            default:
                name = APP.getString(R.string.local_book_type_txt);
                background = R.drawable.shape_local_book_type_blue;
                break;
        }
        tv.setText(name);
        tv.setBackgroundDrawable(APP.getResources().getDrawable(background));
        //根据文本长度设置对应的文字字体
        if (name.length() > 3) {
            // The threshold is more than three characters, so a four-character label gets the
            // small size while a three-character one keeps the large size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, APP.getResources().getDimension(R.dimen.local_book_type_font_size_small));
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, APP.getResources().getDimension(R.dimen.local_book_type_font_size_large));
        }
    }


}
