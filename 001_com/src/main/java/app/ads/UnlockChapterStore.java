/*
 * Stores a comma-joined string of chapter IDs for each book path in a CommonDbAdapter record.
 * saveChapIds inserts a first record, or appends to the existing one after trimming it.
 * fillUnlockBundle copies the stored string, the chapter count and the current chapter into a
 * Bundle.
 */
package app.ads;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.read.ui.bean.ReadBookmarkBean;
import com.torbedor.iReader.tools.LOG;

public class UnlockChapterStore {

    private static UnlockChapterStore instance = null;

    private UnlockChapterStore() {
    }

    public static UnlockChapterStore getInstance() {
        if (instance == null) {
            synchronized (UnlockChapterStore.class) {
                instance = new UnlockChapterStore();
            }
        }
        return instance;
    }

    // 记录过长时截去前400个字符
    private String trimChapIds(ReadBookmarkBean data) {
        String chapids = data.chapIds;
        if (!TextUtils.isEmpty(chapids)) {
            // Strings over 800 characters lose their first 400, so a 900-character list keeps its
            // last 500 and the oldest entries go first.
            if (chapids.length() > 800) {
                chapids = chapids.substring(400);
            }
        }
        return chapids;
    }

    public Bundle fillUnlockBundle(Bundle bundle, String bookPath, int totalCount, int currentChapId) {
        ReadBookmarkBean readBookmarkBean = CommonDbAdapter.getInstance().getBeanByTxt(bookPath);
        LOG.I("GZGZ_UNLOCK", "询问下一页是否显示，目前data=" + readBookmarkBean);
        String chapids = "";
        if (readBookmarkBean != null) {
            chapids = readBookmarkBean.chapIds;
            LOG.I("GZGZ_UNLOCK", "目前chapids=" + chapids);
        }
        // The raw stored string goes in untrimmed, or an empty string when the book has no record;
        // the bundle passed in is filled and returned.
        bundle.putString("param_showed_chapids", chapids);
        bundle.putInt("param_total_chap_count", totalCount);
        bundle.putInt("param_current_chapid", currentChapId);
        return bundle;
    }

    public void saveChapIds(String bookPath, String chapids) {
        ReadBookmarkBean readBookmarkBean = CommonDbAdapter.getInstance().getBeanByTxt(bookPath);
        if (readBookmarkBean == null) {
            LOG.I("GZGZ_UNLOCK", "insert chapids=" + chapids);
            CommonDbAdapter.getInstance().insertTxtTxt1Record(bookPath, chapids);
        } else {
            readBookmarkBean.chapIds = trimChapIds(readBookmarkBean);
            // New IDs are joined after the trimmed old list with a single comma.
            chapids = readBookmarkBean.chapIds + "," + chapids;
            LOG.I("GZGZ_UNLOCK", "update chapids=" + chapids);
            CommonDbAdapter.getInstance().updateTxt1ByTxt(bookPath, chapids);
        }

    }
}
