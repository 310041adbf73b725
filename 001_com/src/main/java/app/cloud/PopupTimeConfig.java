package app.cloud;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The keys of a book's notes, marks and highlights deleted on this device and not yet synced
 * (sent as "delList" with the book's sync data). They are kept per book under "cloud_del_list_"
 * plus the book's unique key, as a JSON array.
 */
class PopupTimeConfig {

    /**
     * The book's unique key follows this prefix; a null key gives "cloud_del_list_null".
     */
    private static final String KEY_PREFIX = "cloud_del_list_";
    private static final PopupTimeConfig INSTANCE = new PopupTimeConfig();

    static PopupTimeConfig getInstance() {
        return INSTANCE;
    }

    ArrayList<String> getDeleteList(String bookUnique) {
        ArrayList<String> list = new ArrayList<>();
        // Read from the shared SPHelper instance, not a file of its own.
        String json = SPHelper.getInstance().getString(KEY_PREFIX + bookUnique, "");
        if (json == null || json.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            // A malformed entry empties the whole list, dropping the entries already read.
            list.clear();
        }
        return list;
    }
}
