/*
 * Builds the URL-encoded parameter string for fee queries from an owner id, a book id and chapter
 * ids. The group mode sends only the chapter list. Single mode adds owner-specific keys (owner 27
 * or 26), then signs the map before adding programId.
 */
package audio.fee;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Map;

public class FeeUrlBuilder {
    /**
     * buildSingleParams
     *
     * @param ownerId 归属ID
     * @param bookID  音频书籍ID
     * @param ids     章节ID
     * @param quality 是否高清
     */
    public static String buildSingleParams(int ownerId, int bookID, int ids, int quality) {
        // Wraps one chapter id in a list and queries in non-group mode with the given quality.
        ArrayList<Integer> programId = new ArrayList<>();// 章节ID
        programId.add(ids);
        return FeeUrlBuilder.buildQueryParams(ownerId, bookID, programId, false, quality);
    }

    /**
     * @param ownerId 归属ID
     * @param bookId  音频书籍ID
     * @param isGroup 是否组面向
     */
    public static String buildQueryParams(int ownerId, int bookId, ArrayList<Integer> ids, boolean isGroup, int quality) {

        // Joins the ids with commas, so [3, 5, 8] gives "3,5,8" and an empty list gives "".
        StringBuilder idsStr = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            idsStr.append(ids.get(i));
            if (i < ids.size() - 1) {
                idsStr.append(",");
            }
        }

        Map<String, String> params = new ArrayMap<>();
        // Group requests carry no user name and are not signed.
        if (isGroup) {
            params.put("programId", String.valueOf(idsStr));
        } else {
            // Only owner ids 27 and 26 add book keys; for any other owner, signParams sees an
            // empty map.
            if (ownerId == 27) {
                params.put("albumId", String.valueOf(bookId));
                params.put("programId", String.valueOf(idsStr));
                params.put("usrName", Account.getInstance().getUserName());
            } else if (ownerId == 26) {
                params.put("bookId", String.valueOf(bookId));
                params.put("chapterId", String.valueOf(idsStr));
                params.put("usrName", Account.getInstance().getUserName());
                params.put("quality", String.valueOf(quality));
            }
            BaseAccountHandler.signParams(params);
            // programId is put after signParams runs; for owner 27 it overwrites the same value.
            params.put("programId", String.valueOf(idsStr));
        }
        return Util.getUrledParamStr(params);
    }

}
