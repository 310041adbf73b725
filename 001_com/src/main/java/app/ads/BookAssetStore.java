/*
 * Records, per signed-in user, which book IDs have been added, as one comma-separated string in
 * SPHelperTemp. addBookAsset puts a new ID at the front only when no whole-element match exists,
 * while containsBookAsset tests the stored string with a plain substring check.
 */
package app.ads;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;

public class BookAssetStore {

    private String getBookAssetKey() {
        // The key embeds the user name, so each account reads and writes its own list.
        return "bookAsset_" + Account.getInstance().getUserName();
    }

    public void addBookAsset(String bookid) {
        if (TextUtils.isEmpty(bookid)) {
            return;
        }
        String oldbooks = SPHelperTemp.getInstance().getString(getBookAssetKey(), "");
        if (TextUtils.isEmpty(oldbooks)) {
            SPHelperTemp.getInstance().setString(getBookAssetKey(), bookid);
        } else {
            // Whole-ID match, so "12" is still stored when "123" is; containsBookAsset keeps its
            // plain substring match.
            boolean b = containsId(oldbooks, bookid);
            if (!b) {
                SPHelperTemp.getInstance().setString(getBookAssetKey(), bookid + "," + oldbooks);
            }
        }
    }

    public boolean containsBookAsset(String bookid) {
        return SPHelperTemp.getInstance().getString(getBookAssetKey(), "").contains(bookid);
    }

    private static boolean containsId(String list, String bookid) {
        // Padding both sides with commas limits the match to whole elements: the list "123,45"
        // becomes ",123,45,", which contains ",45," but not ",12,".
        return ("," + list + ",").contains("," + bookid + ",");
    }

}
