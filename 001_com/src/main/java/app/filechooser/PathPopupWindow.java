/*
 * Shows a popup list of folder shortcuts for a file chooser and reports the one the user taps. The
 * items list is the single data source: addItem, loadPaths and the remove methods change it, and
 * the inner PathAdapter reads it on every draw. Changes therefore show only after
 * notifyDataSetChanged, which refreshItems and the remove methods call. All three constructors run
 * initView, which methods touching listView rely on.
 */
package app.filechooser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.StorageUtil;

import java.io.File;
import java.util.LinkedList;

public class PathPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;

    private ListView listView;

    /**
     * Shared with PathAdapter. Under the two shorter constructors it stays null until addItem or
     * loadPaths creates it.
     */
    private LinkedList<PathItem> items;

    /**
     * Makes loadPaths use the image-path preference and the cover folder instead of the book ones.
     */
    private boolean imageMode;

    private PathAdapter adapter;

    private PathSelectListener listener;

    private int offset;

    /**
     * Only this constructor sets items and imageMode; the others take context from root.
     * getView inflates rows through context.
     */
    public PathPopupWindow(View root, LinkedList<PathItem> items, Context c, boolean imageMode) {
        super(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        context = c;
        this.items = items;
        this.imageMode = imageMode;
        initView(root);
    }

    public PathPopupWindow(View root, int width, int height) {
        super(root, width, height);
        context = root.getContext();
        initView(root);
    }

    public PathPopupWindow(View root, int width, int height, boolean focusable) {
        super(root, width, height, focusable);
        context = root.getContext();
        initView(root);
    }

    public void initView(View root) {
        // A fade in and out (setAnimationStyle takes a window animation style, not an anim).
        setAnimationStyle(android.R.style.Animation_Toast);
        // Gives the popup a non-null background drawable.
        setBackgroundDrawable(new BitmapDrawable());
        listView = (ListView) root.findViewById(R.id.file_local_path_list_id);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSmoothScrollbarEnabled(true);
        listView.setFastScrollEnabled(true);
        // Zero is a fully transparent color, used for both the scroll cache hint and the row
        // selector, so rows show no tinted selection.
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));

        adapter = new PathAdapter();
        listView.setAdapter(adapter);

    }

    /**
     * When first is true the item goes at the head of the list, otherwise at the tail. The adapter
     * is not notified, so call refreshItems afterward.
     */
    public void addItem(PathItem item, boolean first) {

        if (items == null) {
            items = new LinkedList<PathItem>();
        }

        if (first) {
            items.addFirst(item);
        } else {
            items.addLast(item);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public PathItem getFirstItem() {
        return items == null ? null : items.getFirst();
    }

    public int getLastItemLevel() {
        return items == null ? 0 : items.get(items.size() - 1).level;
    }

    /**
     * Prepends up to three root entries in front of any existing items. Because each is added at
     * index 0, the final order is storage, library (or covers), then the saved my-path entry. For
     * example, with two items already present the list becomes storage, library, my-path, item1,
     * item2; without a saved path only the first two are added. The adapter is not notified here.
     */
    public void loadPaths() {

        if (items == null) {
            items = new LinkedList<PathItem>();
        }

        // my path
        String configPath = "";
        if (imageMode) {
            configPath = SPHelper.getInstance().getString("localSettingImagePath", "");
        } else {
            configPath = SPHelper.getInstance().getString("localSettingPath", "");
        }

        File f = new File(configPath);
        // An empty or no-longer-existing saved path is skipped and its preference is reset to the
        // empty string, so a deleted folder is not offered again.
        if (!configPath.equals("") && f.exists()) {
            PathItem i = new PathItem();
            i.isRoot = true;
            i.title = APP.getResources().getString(R.string.file_my_path);
            i.level = 0;
            i.path = configPath;
            items.add(0, i);
        } else {
            if (imageMode) {
                SPHelper.getInstance().setString("localSettingImagePath", "");
            } else {
                SPHelper.getInstance().setString("localSettingPath", "");
            }
        }

        PathItem i = new PathItem();
        i.isRoot = true;
        i.title = APP.getString(R.string.storege_card_none);
        i.level = 0;
        i.path = StorageUtil.getStoragePath();
        PathItem libraryItem = new PathItem();
        libraryItem.level = 0;
        libraryItem.isRoot = true;
        if (imageMode) {
            libraryItem.title = APP.getResources().getString(R.string.file_my_cover);
            libraryItem.path = PATH.getCoverDir();
        } else {
            libraryItem.title = APP.getResources().getString(R.string.file_my_library);
            libraryItem.path = PATH.getBookDir();
        }
        items.add(0, libraryItem);
        items.add(0, i);

        setBackgroundDrawable(new BitmapDrawable());
    }

    public void refreshItems() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Marks and scrolls to the row at {@code position}; positions outside the list are ignored. */
    public void setSelection(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        listView.setItemChecked(position, true);
        listView.setSelection(position);
    }

    public void removeItem(PathItem item) {
        // The first visible row is read before the removal so the same scroll position can be
        // restored after the data change.
        int pos = listView.getFirstVisiblePosition();
        if (items == null) {
            return;
        }
        // LinkedList.remove drops only the first element equal to item.
        if (items.contains(item)) {
            items.remove(item);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.setSelection(pos);
        }
    }

    public void removeItemByPath(String path) {

        int pos = listView.getFirstVisiblePosition();
        if (items == null) {
            return;
        }
        for (PathItem item : items) {
            if (item.path.equals(path)) {
                items.remove(item);
                // Stopping right after the removal is needed, because continuing the for-each over
                // a modified LinkedList would throw ConcurrentModificationException. Only the
                // first matching path is removed.
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.setSelection(pos);
        }
    }

    /**
     * Row views are cached in the row's tag so getView skips findViewById on recycled rows.
     */
    class PathViewHolder {
        ImageView icon;
        TextView label;
    }

    public void setOffset(int offset) {
        // Math.abs leaves Integer.MIN_VALUE negative; every other input is stored as its
        // magnitude.
        this.offset = Math.abs(offset);
    }

    public void setPathSelectListener(PathSelectListener listener) {
        this.listener = listener;

        // Each call replaces the list's click handler. The tapped item comes from the adapter and
        // is passed to whatever listener the field holds at click time.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PathItem item = (PathItem) adapter.getItem(position);
                PathPopupWindow.this.listener.onPathSelected(item);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    class PathAdapter extends BaseAdapter {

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

        /**
         * Root rows show the storage icon indented by the icon's intrinsic width, and other rows
         * show a folder icon indented twice as far (<< 1). For example, a 24 px icon gives left
         * padding 24 for a root and 48 otherwise, with fixed 10/10/20 on the other sides.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PathViewHolder holder = null;
            PathItem item = items.get(position);

            if (convertView == null) {
                holder = new PathViewHolder();
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.file_path_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.path_item_img);
                holder.label = (TextView) convertView.findViewById(R.id.path_item_text);
            } else {
                holder = (PathViewHolder) convertView.getTag();
            }
            holder.label.setText(item.title);

            if (item.isRoot) {
                holder.icon.setBackgroundResource(R.drawable.local_sd);
                convertView.setPadding(holder.icon.getBackground().getIntrinsicWidth(), 10, 10, 20);
            } else {
                holder.icon.setBackgroundResource(R.drawable.file_type_folder_little);
                convertView.setPadding(holder.icon.getBackground().getIntrinsicWidth() << 1, 10, 10, 20);
            }
            // The holder is set as the tag on every call, which keeps getTag valid for the next
            // recycle.
            convertView.setTag(holder);
            return convertView;
        }

    }

    /**
     * One row: title is shown, path is stored, level is 0 for the roots loadPaths adds, and isRoot
     * chooses the icon and indent.
     */
    public static class PathItem {
        public String title;
        public String path;
        public int level;
        public boolean isRoot;
    }

    public interface PathSelectListener {
        void onPathSelected(PathItem path);
    }
}
