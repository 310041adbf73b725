/*
 * Builds a list of file-type filters for a scan screen and passes the chosen filter's extensions
 * to a PathsCallback. The constructor inflates the layout, finds the list and fills it from
 * buildFilterItems, which also installs the click handler. Taps before setListener are ignored.
 * The mode flag decides whether image or book extensions are listed.
 */
package app.filechooser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;

import app.bookfile.ExtensionFileFilter;
import app.bookfile.PathsCallback;

public class SearchPanel {

    private ListView filterList;

    private LayoutInflater inflater;

    private FilterAdapter adapter;

    private Context context;

    private PathsCallback listener;

    private View rootView;

    private boolean useSecondaryPaths;

    @SuppressLint("InflateParams")
    public SearchPanel(Context context, boolean useSecondaryPaths) {
        this.useSecondaryPaths = useSecondaryPaths;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.file_scan, null);
        filterList = (ListView) rootView.findViewById(R.id.file_checked_list);
        // filterList must already be assigned here, because buildFilterItems sets its click
        // listener.
        adapter = new FilterAdapter(buildFilterItems());
        filterList.setAdapter(adapter);
    }

    /**
     * The first entry is "all", followed by one entry per extension. In book mode "all" carries
     * the document extensions while the per-extension rows come from the book list, so the two
     * sets can differ; in image mode both use the image list. A null extension array yields only
     * the "all" entry.
     */
    private ArrayList<FilterItem> buildFilterItems() {
        ArrayList<FilterItem> items = new ArrayList<FilterItem>();
        // create all item
        FilterItem all = new FilterItem();
        all.label = APP.getString(R.string.all);
        String[] extensions = null;
        if (useSecondaryPaths) {
            extensions = ExtensionFileFilter.IMAGE_EXTENSIONS;
            all.extensions = extensions;
        } else {
            extensions = ExtensionFileFilter.BOOK_EXTENSIONS;
            all.extensions = ExtensionFileFilter.DOCUMENT_EXTENSIONS;
        }
        items.add(all);
        // create the other item
        int len = extensions == null ? 0 : extensions.length;
        for (int i = 0; i < len; i++) {
            String extension = extensions[i];
            // Any extension containing "EBK" in any case becomes a row labelled EBK that selects
            // both EBK2 and EBK3. For example, "txt" gives label "txt" with {"txt"}, while "ebk3"
            // gives label "EBK" with {"EBK2", "EBK3"}.
            FilterItem item = new FilterItem();

            // add label
            if (extension.toUpperCase().indexOf("EBK") >= 0) {
                item.label = "EBK";
                item.extensions = new String[]{"EBK2", "EBK3"};
            } else {
                item.extensions = new String[]{extension};
                item.label = extension;
            }
            items.add(item);
        }

        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up from the adapter at tap time. Nothing is sent when no
                // listener is set or the row has no item.
                FilterItem item = (FilterItem) adapter.getItem(position);
                if (listener != null && item != null)
                    listener.onPathsSelected(item.extensions);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        return items;
    }

    public View getRootView() {
        return rootView;
    }

    public void setListener(PathsCallback listener) {
        this.listener = listener;
    }

    /**
     * label is the row text, and extensions is the set handed to the callback when the row is
     * tapped.
     */
    class FilterItem {
        String label;
        String[] extensions;
    }

    class FilterAdapter extends BaseAdapter {

        private ArrayList<FilterItem> items;

        public FilterAdapter(ArrayList<FilterItem> items) {
            this.items = items;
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


        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row view stores itself as its tag, so getTag returns the same view. The label is
            // rewritten on every call because rows are recycled.
            if (convertView == null) {
                convertView = (ViewGroup) inflater.inflate(R.layout.pop_check_item, null);
                convertView.setTag(convertView);
            } else {
                convertView = (ViewGroup) convertView.getTag();
            }

            TextView name = (TextView) convertView.findViewById(R.id.item_name);

            FilterItem item = (FilterItem) getItem(position);
            if (item != null)
                name.setText(item.label);
            convertView.setTag(convertView);

            return convertView;
        }

    }
}
