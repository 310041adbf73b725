package db;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remembers the ids of the last pushes shown, so a push that arrives twice (through two channels)
 * is shown once. The ids are kept in preferences.
 */
public final class PushDedupe {

    private static final String KEY = "push_dedupe_ids";
    private static final int MAX_IDS = 50;

    private PushDedupe() {
    }

    /** True the first time an id is seen; an empty id always counts as new. */
    public static synchronized boolean isNewPush(String pushId) {
        if (TextUtils.isEmpty(pushId)) {
            return true;
        }
        String saved = SPHelperTemp.getInstance().getString(KEY, "");
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            // All ids are kept comma-separated in one preference value.
            ids.addAll(Arrays.asList(saved.split(",")));
        }
        if (ids.contains(pushId)) {
            return false;
        }
        // Commas are removed so that the id does not split in two when it is read back.
        ids.add(pushId.replace(",", ""));
        // Only the newest 50 ids are kept. The oldest, at the front, goes first.
        while (ids.size() > MAX_IDS) {
            ids.remove(0);
        }
        // Written back for every new id. The lock keeps two callers from losing each other's ids.
        SPHelperTemp.getInstance().setString(KEY, TextUtils.join(",", ids));
        return true;
    }
}
