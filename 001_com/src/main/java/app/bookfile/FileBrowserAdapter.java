/*
 * Backs a file-picker list whose rows are either section labels or file entries, all held in one
 * shared ArrayList of FileItem. getView turns each row into a label view, or into a checkbox row
 * when viewMode is 1, and checkbox clicks flip the item's mSelected flag and adjust selectedCount.
 * Every change to the selection goes through notifySelectionChanged, which posts message 808 to
 * the handler with the count in arg1 and viewMode in obj. Removal helpers keep the list tidy by
 * dropping a section label once its last entry is gone.
 */
package app.bookfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater = null;
    protected ArrayList<FileItem> items;
    /**
     * Number of selected items as this adapter tracks it; checkbox clicks, decreaseSelected, the
     * clear methods and removeFile change it, and it is never recounted from the items.
     */
    private int selectedCount;
    protected Handler handler;

    /**
     * Starts at 2 but the constructor always replaces it; file rows are built and bound only when
     * it is 1, and it is sent as obj in every selection message.
     */
    private int viewMode = 2;

    public FileBrowserAdapter(Context context, Handler handler, ArrayList<FileItem> items, int viewMode) {
        super();
        this.items = items;
        this.viewMode = viewMode;
        this.context = context;
        this.handler = handler;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        if (items == null || items.size() <= 0)
            return 0;
        return items.size();
    }

    public Object getItem(int position) {
        if (items == null)
            return null;
        if (position >= items.size())
            return null;
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void decreaseSelected(int number) {
        // Clamped at zero: with a count of 2 and number 5 the result is -3, which is stored as 0.
        selectedCount -= number;
        selectedCount = (selectedCount <= 0) ? 0 : selectedCount;
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectedCount = 0;
        if (items != null && items.size() > 0) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                FileItem item = items.get(i);
                if (item.mSelected) {
                    item.mSelected = false;
                }
            }
        }
        // Invalidating, not just changing, makes the list rebuild every row so visible checkboxes
        // drop their ticks.
        notifySelectionChanged();
        notifyDataSetInvalidated();
    }

    /**
     * 获取一个Item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // An empty list or an out-of-range position returns convertView unchanged; file rows are
        // built only when viewMode is 1.
        if (items != null && items.size() > 0 && position < items.size()) {
            FileItem item = items.get(position);
            if (item.isLabel()) {
                view = getLabelView(position, convertView, parent);
            } else {
                if (viewMode == 1) {
                    view = getEditItemView(position, convertView, parent);
                }
            }
        }
        return view;
    }

    /**
     * Unselects every other item, sets the count to the number of items still selected and reports
     * it.
     */
    public void clearSelectionExcept(String filepath) {
        // The match is getFullPath().equals(filepath), so a null filepath unselects every item and
        // leaves the count at 0.
        selectedCount = 0;
        if (items != null && items.size() > 0) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                FileItem item = items.get(i);
                if (!item.getFullPath().equals(filepath)) {
                    if (item.mSelected) {
                        item.mSelected = false;
                    }
                } else if (item.mSelected) {
                    selectedCount++;
                }
            }
        }
        notifySelectionChanged();
    }

    @SuppressLint("InflateParams")
    protected View getEditItemView(int position, View convertView, ViewGroup parent) {

        FileItem item = (FileItem) getItem(position);
        try {
            // A recycled label row has no selectBox, so a fresh edit row is inflated instead; any
            // exception during binding is printed and the view is returned as far as it got.
            if (convertView == null || convertView.findViewById(R.id.selectBox) == null) {
                convertView = inflater.inflate(R.layout.file_browser_edititem, null);
            }
            bindFileView(position, convertView, item);
            convertView.setTag(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Creates the list on first use; no change is announced, so the caller must call
     * notifyDataSetChanged.
     */
    public void addItem(FileItem item) {
        if (items == null) {
            items = new ArrayList<FileItem>();
        }
        items.add(item);
    }

    private void bindFileView(int position, View convertView, final FileItem item) {
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView ivSize = (TextView) convertView.findViewById(R.id.item_size);
        final CheckBox ivSelect = (CheckBox) convertView.findViewById(R.id.selectBox);
        TextView tvText = (TextView) convertView.findViewById(R.id.text);
        TextView tvType = (TextView) convertView.findViewById(R.id.item_type);
        View tvInclude = convertView.findViewById(R.id.tvinclude);
        int bintType = 0;
        // Importable items show their type and checkbox, imported ones show the include marker in
        // the checkbox's place, and other items hide all three; INVISIBLE keeps the row layout
        // fixed while GONE collapses the type text.
        if (viewMode == 1) {
            if (item.canImport()) {
                tvType.setVisibility(View.VISIBLE);
                ivSelect.setChecked(item.mSelected);
                tvType.setText(item.mStrType.toLowerCase());
                if (item.mImport) {
                    tvInclude.setVisibility(View.VISIBLE);
                    ivSelect.setVisibility(View.INVISIBLE);
                } else {
                    tvInclude.setVisibility(View.INVISIBLE);
                    ivSelect.setVisibility(View.VISIBLE);
                }
            } else {
                tvInclude.setVisibility(View.INVISIBLE);
                tvType.setVisibility(View.GONE);
                ivSelect.setVisibility(View.INVISIBLE);
            }
        }

        // Any type code not listed falls to the txt icon; codes 4 and 6 leave the resource id at
        // 0.
        switch (item.mBookType) {
            case 2:
                bintType = R.drawable.file_type_umd;
                break;
            case 3:
                bintType = R.drawable.file_type_chm;
                break;
            case 12:
                bintType = R.drawable.file_type_pdf;
                break;
            case 16:
                bintType = R.drawable.file_type_wps;
                break;
            case 17:
                bintType = R.drawable.file_type_xls;
                break;
            case 18:
                bintType = R.drawable.file_type_xlsx;
                break;
            case 19:
                bintType = R.drawable.file_type_et;
                break;
            case 20:
                bintType = R.drawable.file_type_ppt;
                break;
            case 21:
                bintType = R.drawable.file_type_pptx;
                break;
            case 22:
                bintType = R.drawable.file_type_dps;
                break;
            case 14:
                bintType = R.drawable.file_type_doc;
                break;
            case 15:
                bintType = R.drawable.file_type_docx;
                break;
            case 5:
                bintType = R.drawable.file_type_epub;
                break;
            case 8:
            case 9:
                bintType = R.drawable.file_type_ebk;
                break;
            // these types get no icon
            case 4:
            case 6:
                break;

            default:
                bintType = R.drawable.file_type_txt;
                break;
        }

        ivIcon.setImageResource(bintType);
        tvText.setText(item.mFileName);

        if (ivSelect != null) {
            // A new listener is set on every bind, replacing the one from the row's earlier item,
            // so a recycled checkbox always toggles the item it now shows.
            ivSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    item.mSelected = !item.mSelected;
                    if (item.mSelected) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    notifySelectionChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Drops the item, and also the label above it when that label would be left with no entries
     * below it. Example: in [L1, a, L2, b], removing b (last, label above) removes b and L2;
     * removing a (labels on both sides) removes a and L1. The item is removed first, which is fine
     * because upIndex is lower and its position does not shift.
     */
    private void removeItem(FileItem item) {
        int currIndex = items.indexOf(item);
        if (currIndex == items.size() - 1) {
            int upIndex = currIndex - 1;
            if (upIndex >= 0) {
                FileItem upItem = items.get(upIndex);
                if (upItem.isLabel()) {
                    items.remove(currIndex);
                    items.remove(upIndex);
                } else {
                    items.remove(currIndex);
                }
            } else {
                // The item is the only element, or has no element above it.
                items.remove(currIndex);
            }
        } else {
            int upIndex = currIndex - 1;
            if (upIndex >= 0) {
                int downIndex = currIndex + 1;
                if (downIndex <= items.size() - 1) {
                    FileItem upItem = items.get(upIndex);
                    FileItem downItem = items.get(downIndex);
                    if (upItem.isLabel() && downItem.isLabel()) {
                        items.remove(currIndex);
                        items.remove(upIndex);
                    } else {
                        items.remove(currIndex);
                    }
                } else {
                    items.remove(currIndex);
                }
            } else {
                // First element: nothing above it can be a label to drop.
                items.remove(currIndex);
            }
        }
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    /**
     * Scans back from the item's own index, so a label passed in returns itself; an item not in
     * the list gives index -1, the loop never runs, and null is returned.
     */
    public FileItem findLabelOf(FileItem item) {
        if (items == null)
            return null;
        int currIndex = items.indexOf(item);

        for (int i = currIndex; i >= 0; i--) {
            FileItem searchItem = items.get(i);
            if (searchItem.isLabel()) {
                return searchItem;
            }
        }
        return null;
    }

    public int countFiles() {
        if (items == null)
            return 0;
        int fileCount = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FileItem item = items.get(i);
            // Counts rows that are not labels, not directories and not yet imported.
            boolean isFile = !item.isLabel() && !item.isDirectory() && !item.mImport;
            if (isFile) {
                fileCount++;
            }
        }
        return fileCount;
    }

    protected View getLabelView(int position, View convertView, ViewGroup parent) {
        FileItem item = null;
        // Out-of-range positions return null rather than a view.
        if (position >= getCount() || position < 0) {
            return null;
        }
        item = (FileItem) getItem(position);
        if (convertView == null || convertView.findViewById(R.id.file_list_label_text) == null) {
            convertView = inflater.inflate(R.layout.file_browser_label_layout, null);
        }

        TextView tvLabel = (TextView) convertView.findViewById(R.id.file_list_label_text);

        tvLabel.setText(item.mFileName);

        convertView.setTag(item);

        return convertView;
    }

    /**
     * The count is lowered only if the removed file was selected, and the list redraws whenever it
     * was non-empty.
     */
    public void removeFile(FileItem file) {
        if (items != null && items.size() > 0) {
            removeItem(file);
            if (file.mSelected) {
                selectedCount -= 1;
                notifySelectionChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The index advances only when nothing is removed, because a removal shifts the next element
     * into the current index.
     */
    public void removeLabels() {
        if (items == null)
            return;
        int index = 0;
        while (items != null && index < items.size()) {
            FileItem item = items.get(index);
            if (item.isLabel()) {
                items.remove(index);
            } else {
                index++;
            }
        }
    }

    /**
     * Only the reference is replaced; selectedCount keeps its old value.
     */
    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * When any listed item has the same full path as the argument, the argument item is re-pointed
     * at a File built from time_name; the list redraws even when nothing matched.
     */
    public void update(FileItem item, String time_name) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (item.getFullPath().equals(items.get(i).getFullPath())) {
                    item.setFile(new File(time_name), null);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Without a handler the change goes unreported. obj carries viewMode boxed as an Integer and
     * arg1 carries the current count.
     */
    private void notifySelectionChanged() {
        if (handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = 808;
        msg.obj = viewMode;
        msg.arg1 = selectedCount;
        handler.sendMessage(msg);
    }

}
