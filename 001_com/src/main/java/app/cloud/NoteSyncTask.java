/*
 * Syncs local book notes with the cloud in two requests. execute calls fetchVersions, which loads
 * each book's sync state, maps book keys to row ids, and asks the version endpoint for the
 * server's note versions; the zipped reply goes through onSyncResponse to parseSyncResult. For
 * each book the server lists, parseBookChanges drops local entries the server already holds at the
 * same or a newer time. buildSyncItems turns the rest into upload items, and uploadBackup posts
 * them zipped to the address in data, with the reply read by onBackupResult.
 */
package app.cloud;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.BookSyncState;
import com.torbedor.iReader.cloud3.vo.MarkVersion;
import com.torbedor.iReader.cloud3.vo.SyncBookList;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class NoteSyncTask extends CloudTask {

    /**
     * remoteId holds the book's row id (bookRowId), which parseBookChanges passes to BookSyncState
     * to reload the local marks.
     */
    private class BookVersion {
        public long remoteId;
        public String revision;
    }

    /**
     * Filled by fetchVersions and keyed by the book keys sent to the server; parseBookChanges
     * looks each server "bookid" up here, so a server entry whose id was not sent is skipped.
     */
    private LinkedHashMap<String, BookVersion> localBooks;//string=bookKey
    /**
     * Also filled in fetchVersions; removePendingIds reads it with each entry of bookIds to find
     * the book key whose cache entry to clear.
     */
    private LinkedHashMap<Long, String> versionToBookId;//remoteId=bookKey
    private String userKey;

    protected NoteSyncTask(ArrayList<Long> bookId, String account,
                           String url, String key, String simpleUserIdKey) {
        super(bookId, url, key, account);
        userKey = simpleUserIdKey;
    }

    private void onBackupResult(Object arg2) {
        // Runs only while isValid() holds and the reply has bytes; a decode or JSON error is
        // swallowed silently.
        if (!this.isValid()) return;
        byte[] buffer = (byte[]) arg2;
        if (buffer == null || buffer.length <= 0) return;
        try {
            String json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status", "");
            String msg = jsonObject.optString("msg", "");
            status.equals("0");
        } catch (Exception e) {
        }
    }

    private void onSyncResponse(byte[] buffer) {
        if (!isValid()) return;
        try {
            // The version reply arrives compressed, so it is unzipped before UTF-8 decoding; any
            // failure is printed and ends the sync with no upload.
            byte[] byteArray = ApkUtil.unzip(buffer);
            String json = new String(byteArray, "UTF-8");
            parseSyncResult(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseSyncResult(String json) {
        try {
            JSONObject response = new JSONObject(json);
            String state = response.optString("status", "");
            JSONArray book = response.optJSONArray("res");
            // Only status "0" leads to an upload; any other status, or a missing one read as "",
            // ends the sync here.
            if (state.equals("0")) {
                ArrayList<BookSyncState> changeBooks = null;
                int size = book == null ? 0 : book.length();
                ArrayList<SyncBookList.BookSyncItem> dataList = null;
                // With no books in "res", the cached entries for every requested book are cleared,
                // and the upload below still runs with a null item list.
                if (size <= 0) {
                    removePendingIds();
                } else {
                    changeBooks = new ArrayList<BookSyncState>();
                    for (int i = 0; i < size; ++i) {
                        JSONObject bookJSON = book.optJSONObject(i);
                        BookSyncState sync = parseBookChanges(bookJSON);
                        if (sync != null) {
                            changeBooks.add(sync);
                        }
                        // Each call rebuilds dataList from every change gathered so far, so after
                        // the loop it covers all books that parseBookChanges accepted.
                        dataList = buildSyncItems(changeBooks);
                    }
                }

                SyncBookList bookList = new SyncBookList();
                bookList.setBooks(dataList);
                JSONObject data = bookList.getJSONObject();
                // The list is serialized to JSON text, and uploadBackup skips the post when that
                // text is empty.
                uploadBackup(data.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BookSyncState parseBookChanges(JSONObject json) {
        // The server's "bookid" must equal a book key that fetchVersions sent, since that is the
        // key localBooks is looked up with.
        String id = json.optString("bookid", "");
        JSONArray highLights = json.optJSONArray("booknotesVerList");
        JSONArray bookmarks = json.optJSONArray("bookmarksVerList");
        JSONArray ideas = json.optJSONArray("bookScaleNotesVerList");
        // Each count pairs with the array its loop reads: remoteMarks is built from
        // "bookmarksVerList", remoteNotes from "booknotesVerList" and remoteMaterials from
        // "bookScaleNotesVerList", each mapping "uniquecheck" to "marktime", which is 0 when
        // absent.
        int highLightsCount = bookmarks == null ? 0 : bookmarks.length();
        int bookmarksCount = highLights == null ? 0 : highLights.length();
        int materialsCount = ideas == null ? 0 : ideas.length();

        BookVersion stat = localBooks.get(id);
        if (stat == null) {
            return null;
        }

        LinkedHashMap<String, Long> remoteMarks = new LinkedHashMap<String, Long>();
        LinkedHashMap<String, Long> remoteNotes = new LinkedHashMap<String, Long>();
        LinkedHashMap<String, Long> remoteMaterials = new LinkedHashMap<String, Long>();
        for (int i = 0; i < highLightsCount; ++i) {
            JSONObject mark = bookmarks.optJSONObject(i);
            String revision = mark.optString("uniquecheck", "");
            remoteMarks.put(revision, mark.optLong("marktime", 0));
        }
        for (int i = 0; i < bookmarksCount; ++i) {
            JSONObject mark = highLights.optJSONObject(i);
            String revision = mark.optString("uniquecheck", "");
            remoteNotes.put(revision, mark.optLong("marktime", 0));
        }
        for (int i = 0; i < materialsCount; ++i) {
            JSONObject mark = ideas.optJSONObject(i);
            String revision = mark.optString("uniquecheck", "");
            remoteMaterials.put(revision, mark.optLong("marktime", 0));
        }

        // The local state is reloaded here from the row id instead of being reused from
        // fetchVersions; the maps of this instance are the ones that get trimmed and returned.
        BookSyncState localState = new BookSyncState(stat.remoteId);
        localState.load();

        ArrayList<String> deleteMarks = new ArrayList<String>();
        ArrayList<String> deleteHighLights = new ArrayList<String>();
        ArrayList<String> deleteIdeas = new ArrayList<String>();
        int syncSize = 0;
        // Cached revisions for this book key; every revision still present locally in any of the
        // three maps is removed from this list below.
        ArrayList<String> deleteTimes = CloudSync.getInstance().getFromCache(localState.bookKey);
        if (deleteTimes != null) {
            syncSize = deleteTimes.size();
        }
        if (localState.markMap != null) {
            Set<Map.Entry<String, MarkVersion>> markset = localState.markMap.entrySet();
            for (Map.Entry<String, MarkVersion> entry : markset) {
                String revision = entry.getKey();
                if (deleteTimes != null) {
                    deleteTimes.remove(revision);//有就删除
                }
                Long remoteTime = remoteMarks.get(revision);
                // A local entry is dropped from the upload when the server holds the same revision
                // with a time at or after the local style value: remote 50 against local 40 or 50
                // drops it, while remote 40 against local 50 keeps it.
                if (remoteTime != null && (remoteTime.longValue() >= entry.getValue().style)) {
                    deleteMarks.add(revision);
                }
            }
        }

        if (localState.highLightMap != null) {
            Set<Map.Entry<String, MarkVersion>> markset = localState.highLightMap.entrySet();
            for (Map.Entry<String, MarkVersion> entry : markset) {
                String revision = entry.getKey();
                if (deleteTimes != null) {
                    deleteTimes.remove(revision);
                }
                Long remoteTime = remoteNotes.get(revision);
                if (remoteTime != null && (remoteTime.longValue() >= entry.getValue().style)) {
                    deleteHighLights.add(revision);
                }
            }
        }

        if (localState.ideaMap != null) {
            Set<Map.Entry<String, MarkVersion>> markset = localState.ideaMap.entrySet();
            for (Map.Entry<String, MarkVersion> entry : markset) {
                String revision = entry.getKey();
                if (deleteTimes != null) {
                    deleteTimes.remove(revision);
                }
                Long remoteTime = remoteMaterials.get(revision);
                if (remoteTime != null && (remoteTime.longValue() >= entry.getValue().style)) {
                    deleteIdeas.add(revision);
                }
            }
        }

        //剔除服务器上已是最新的部分
        int removeMarks = deleteMarks.size();
        int removeHighLights = deleteHighLights.size();
        int removeIdeas = deleteIdeas.size();
        int j = 0;
        // Removal happens only after the scans, because removing from a map while a for-each loop
        // walks its entrySet throws ConcurrentModificationException.
        for (j = 0; j < removeMarks; ++j) {
            String key = deleteMarks.get(j);
            localState.markMap.remove(key);
        }
        for (j = 0; j < removeHighLights; ++j) {
            String key = deleteHighLights.get(j);
            localState.highLightMap.remove(key);
        }
        for (j = 0; j < removeIdeas; ++j) {
            String key = deleteIdeas.get(j);
            localState.ideaMap.remove(key);
        }

        // The returned state holds only entries the server lacks or holds with an older time, and
        // it is never null once the book key was found in localBooks.
        return localState;
    }

    private void uploadBackup(String data) {
        LOG.I("Cloud", "BackUp:" + data);
        // Nothing is sent when the upload address in data or the payload is empty.
        if (StringUtil.isEmpty(this.data) || StringUtil.isEmpty(data)) return;
        try {
            byte[] buffer = data.getBytes("UTF-8");
            byte[] zippedData = ApkUtil.zip(buffer);
            // Reuses the inherited channel and replaces its listener, so afterwards only event 6
            // reaches onBackupResult; errors while zipping or sending are swallowed.
            this.channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel ch, int action, Object arg3) {
                    switch (action) {
                        case 6:
                            onBackupResult(arg3);
                            break;
                    }
                }
            });
            this.channel.getUrlByteArray(this.data, zippedData);
        } catch (Exception e) {
        }
    }

    //清除这些书的缓存记录
    private String removePendingIds() {
        // Clears the cache entry for each id in bookIds, mapped through versionToBookId; an id
        // with no entry there maps to null, which is passed to removeFromCache as it is.
        int count = this.bookIds == null ? 0 : this.bookIds.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            long bookId = this.bookIds.get(i);
            BookDataBuilder book = new BookDataBuilder(userKey);
            String bookKey = versionToBookId.get(bookId);

            if (i < count - 1) {
                builder.append(",");
            }
            CloudSync.getInstance().removeFromCache(bookKey);
        }
        return builder.toString();
    }

    private void clearPending(String json) {
    }

    private ArrayList<SyncBookList.BookSyncItem> buildSyncItems(ArrayList<BookSyncState> books) {
        // Builds one upload item per state from the MarkVersion ids left in its three maps, in map
        // order, and clears that book's cache entry once its item is built.
        int syncCount = books == null ? 0 : books.size();
        ArrayList<SyncBookList.BookSyncItem> dataList = new ArrayList<SyncBookList.BookSyncItem>();
        for (int i = 0; i < syncCount; ++i) {
            BookSyncState sync = books.get(i);

            ArrayList<Long> highLights = new ArrayList<Long>();
            ArrayList<Long> mRevisions = new ArrayList<Long>();
            ArrayList<Long> ideas = new ArrayList<Long>();
            BookDataBuilder book = new BookDataBuilder(userKey);
            if (sync.markMap != null) {
                Set<Map.Entry<String, MarkVersion>> markSet = sync.markMap.entrySet();
                for (Map.Entry<String, MarkVersion> entry : markSet) {
                    mRevisions.add(entry.getValue().id);
                }
            }
            if (sync.highLightMap != null) {
                Set<Map.Entry<String, MarkVersion>> markSet = sync.highLightMap.entrySet();
                for (Map.Entry<String, MarkVersion> entry : markSet) {
                    highLights.add(entry.getValue().id);
                }
            }
            if (sync.ideaMap != null) {
                Set<Map.Entry<String, MarkVersion>> markSet = sync.ideaMap.entrySet();
                for (Map.Entry<String, MarkVersion> entry : markSet) {
                    ideas.add(entry.getValue().id);
                }
            }
            // Argument order is the highLightMap ids, then the markMap ids, then the ideaMap ids,
            // followed by the row id and the book key.
            SyncBookList.BookSyncItem item = book.buildBookDataByIds(highLights, mRevisions, ideas, sync.bookRowId, sync.bookKey);
            dataList.add(item);
            CloudSync.getInstance().removeFromCache(sync.bookKey);
        }
        return dataList;
    }

    //获取对比的列表
    private void fetchVersions() {
        int count = this.bookIds == null ? 0 : this.bookIds.size();
        if (count == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        localBooks = new LinkedHashMap<String, BookVersion>();
        versionToBookId = new LinkedHashMap<Long, String>();
        for (int i = 0; i < count; ++i) {
            long bookId = this.bookIds.get(i);
            BookSyncState state = new BookSyncState(bookId);
            // Books whose state fails to load are left out of the request and out of both maps.
            if (!state.load()) {
                continue;
            }
            // Book keys "a" and "b", for example, give the list "a,b", which is sent as the
            // bookids query value.
            builder.append(state.bookKey);
            if (i < count - 1) {
                builder.append(",");
            }
            BookVersion book = new BookVersion();
            book.revision = String.valueOf(state.bookId);
            book.remoteId = state.bookRowId;
            localBooks.put(state.bookKey, book);
            versionToBookId.put(book.remoteId, state.bookKey);
        }

        String postData = builder.toString();
        if (StringUtil.isEmpty(postData)) {
            return;
        }

        // Uses its own HttpChannel rather than the inherited one, which uploadBackup uses later;
        // only event 6 is handled, so any other event ends the sync silently.
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int action, Object arg3) {
                switch (action) {
                    case 6:
                        onSyncResponse((byte[]) arg3);
                        break;
                }
            }
        });
        String url = URL.URL_VERSION;
        url += "?bookids=" + postData;
        url = URL.appendURLParam(url);
        channel.getUrlByteArray(url);
    }

    @Override
    protected void execute() {
        fetchVersions();
    }
}
