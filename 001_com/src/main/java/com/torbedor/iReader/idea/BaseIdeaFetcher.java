/*
 * Fetches and merges reader ideas for one book, keyed by chapter, a position value and a key of
 * type T chosen by the subclass. loadChapterIdeas builds a signed request for a window of chapter
 * ids around the reading position, skipping chapters that ideaStore already loaded from the
 * server. It then writes the response to the server idea database and merges it into ideaStore.
 * getIdeas and getIdeasFrom combine locally saved ideas with server ideas through mergeIdeas,
 * while subclasses supply URLs, lookups, visibility and cache counting. Only one chapter request
 * is live at a time, because each new load, refresh or release first cancels currentTask.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PageIdeas;
import com.torbedor.iReader.idea.bean.ServerIdea;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.AbsHttpChannel;
import app.cloud.CloudBookHelper;
import app.idea.IdeaDatabase;
import app.idea.ServerIdeaDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseIdeaFetcher<T> {
    /**
     * In group mode, group n maps to chapter 3 + 5n, so group 1 is chapter 8 and group 3 is
     * chapter 18; buildGroupedUrl and chapterIdFromGroup both rely on these two values.
     */
    private static final int GROUP_OFFSET = 3;
    private static final int GROUP_SIZE = 5;
    protected BookItem book;
    private String bookKey;
    private PageIdeasRequest currentTask;
    /**
     * When false, mergeIdeas removes every server idea that passes its user check from the remote
     * list; when true, it removes only those matching a local idea by unique. The flag is also
     * passed to each PageIdeasRequest and to the server-idea delete.
     */
    protected boolean mergeMode;
    /**
     * Uniques whose server copies filterRemoteIdeas removes for the current user; may be null.
     */
    protected TreeSet<String> excludedUniques;
    /**
     * Ids named in the URL being fetched; the URL builders fill it, and it is cleared when the
     * request succeeds or fails.
     */
    protected ArrayList<Integer> loadedChapterIds;
    protected PageIdeas ideaStore;
    public boolean isGroupMode = false;
    /**
     * prefetchBefore moves the window start back, and prefetchAfter bounds how far the start may
     * move past loaded chapters; setGroupMode switches the pair between 1/1 and 3/5.
     */
    public int prefetchBefore = 1;
    public int prefetchAfter = 1;
    /**
     * At most this many ids are taken past the start, so one request names up to fetchSize + 1
     * chapters or groups.
     */
    public final int fetchSize = 3;
    /**
     * Orders newest first. Equal times compare as 0, so the comparator contract is kept for ties.
     */
    private Comparator ideaTimeComparator = new Comparator<IdeaBean>() {
        @Override
        public int compare(IdeaBean left, IdeaBean right) {
            return Long.compare(right.getIdeaTime(), left.getIdeaTime());
        }
    };

    public BaseIdeaFetcher(BookItem book, TreeSet<String> uniques) {
        this.book = book;
        this.ideaStore = new PageIdeas();
        this.loadedChapterIds = new ArrayList<>();
        this.bookKey = CloudBookHelper.getBookKey(book);
        this.excludedUniques = uniques;
    }

    /**
     * Renders each remark from HTML, then returns local ideas newest first followed by the
     * remaining server ideas newest first. It returns null when both inputs are null or nothing is
     * left. Both lists are changed in place: a local bean whose unique matches a server idea
     * case-insensitively gets that idea's topic, circle, like, author, vip and level fields.
     */
    private ArrayList<IdeaBean> mergeIdeas(ArrayList<LocalIdeaBean> local, ArrayList<ServerIdea> remote) {
        if (remote == null && local == null) {
            return null;
        }
        if (local != null) {
            for (LocalIdeaBean localBean : local) {
                localBean.remarkFormat = ZyEditorHelper.fromHtml(localBean.remark);
            }
        }
        if (remote != null) {
            for (ServerIdea remoteBean : remote) {
                remoteBean.formattedRemark = ZyEditorHelper.fromHtml(remoteBean.remarkHtml);
            }
        }

        ArrayList<IdeaBean> merged = new ArrayList<>();
        // Local cannot be null here because of the first check, so only sorted local ideas are
        // returned.
        if (remote == null) {
            Collections.sort(local, ideaTimeComparator);
            merged.addAll(local);
            return merged;
        }

        String userName = Account.getInstance().getUserName();
        int i = 0;
        while (i < remote.size()) {
            ServerIdea remoteBean = remote.get(i);
            String userId = remoteBean.getUserId();
            // Only the current user's ideas and ideas without a cycle id are matched against local ones
            if ((TextUtils.isEmpty(userId) || !userId.equalsIgnoreCase(userName)) && !TextUtils.isEmpty(remoteBean.getCycleId())) {
                i++;
                continue;
            }
            // In plain mode every server idea that reaches this point is removed, matched or not,
            // so only other users' circle ideas stay in remote. The i-- offsets the removal, so
            // the i++ below revisits the same index.
            if (!mergeMode) {
                remote.remove(i);
                i--;
                int localSize = local == null ? 0 : local.size();
                for (int j = 0; j < localSize; j++) {
                    if (local.get(j).getUnique().equalsIgnoreCase(remoteBean.getUnique())) {
                        local.get(j).topic_id = remoteBean.topic_id;
                        local.get(j).circle_id = remoteBean.circle_id;
                        local.get(j).likeNum = remoteBean.likeNum;
                        local.get(j).isAuthor = remoteBean.isAuthor;
                        local.get(j).liked = remoteBean.liked;
                        local.get(j).is_vip = remoteBean.is_vip;
                        local.get(j).level = remoteBean.level;
                        break;
                    }
                }
            } else if (local != null) {
                for (int j = 0; j < local.size(); j++) {
                    if (local.get(j).getUnique().equalsIgnoreCase(remoteBean.getUnique())) {
                        remote.remove(i);
                        i--;
                        local.get(j).topic_id = remoteBean.topic_id;
                        local.get(j).circle_id = remoteBean.circle_id;
                        local.get(j).likeNum = remoteBean.likeNum;
                        local.get(j).isAuthor = remoteBean.isAuthor;
                        local.get(j).liked = remoteBean.liked;
                        local.get(j).is_vip = remoteBean.is_vip;
                        local.get(j).level = remoteBean.level;
                        break;
                    }
                }
            }
            i++;
        }
        if (local != null) {
            Collections.sort(local, ideaTimeComparator);
            merged.addAll(local);
        }
        Collections.sort(remote, ideaTimeComparator);
        merged.addAll(remote);
        return merged.size() == 0 ? null : merged;
    }

    /**
     * Picks a run of chapter ids from chapterId - prefetchBefore (at least 1), skipping ones
     * already loaded from the server. It records them in loadedChapterIds and returns the signed
     * list URL, or null when nothing is left to load. Example with 1/1 and nothing loaded:
     * chapterId 10 gives start 9 and end 9 + 3 = 12, so ids 9,10,11,12; if chapter 11 were loaded,
     * the downward scan sets the end to 10, giving 9,10.
     */
    private String buildRangeUrl(int chapterId) {
        int start = Math.max(1, chapterId - prefetchBefore);
        // When the current chapter itself is loaded, the window starts right after it instead of
        // before it.
        if (ideaStore.isLoadedFromServer(chapterId)) {
            start = chapterId + 1;
        }

        int end = start + prefetchAfter;
        int startOriginal = start;
        // Moves the start past loaded chapters, at most prefetchAfter + 1 steps.
        while (start <= end && ideaStore.isLoadedFromServer(start)) {
            start++;
            startOriginal++;
        }

        int safeEnd = startOriginal + fetchSize;
        int originalEnd = safeEnd;
        // Gives up when the start has moved past the prefetch window after chapterId.
        if (startOriginal > chapterId + prefetchAfter) {
            return null;
        }
        // Scanning down to the start, the last hit is the lowest loaded id, so the end stops just
        // before the first loaded chapter above the start.
        while (safeEnd >= startOriginal) {
            if (ideaStore.isLoadedFromServer(safeEnd)) {
                originalEnd = safeEnd - 1;
            }
            safeEnd--;
        }
        if (startOriginal > originalEnd) {
            return null;
        }

        StringBuilder chapterIds = new StringBuilder();
        for (int i = startOriginal; i <= originalEnd; i++) {
            loadedChapterIds.add(i);
            chapterIds.append(i);
            if (i != originalEnd) {
                chapterIds.append(",");
            }
        }
        return buildChapterFetchUrl(chapterIds.toString());
    }

    private String buildUrl(int chapterId) {
        return isGroupMode ? buildGroupedUrl(chapterId) : buildRangeUrl(chapterId);
    }

    /**
     * Uses the same selection as buildRangeUrl but over group numbers, converting each group to
     * its chapter id. Example in group mode (3 before): chapterId 20 gives group (20 - 3) / 5 = 3,
     * moved back to max(1, 0) = 1; with nothing loaded, groups 1 to 4 become chapter ids
     * 8,13,18,23.
     */
    private String buildGroupedUrl(int chapterId) {
        LOG.E("lyy_idea", "引擎传入的章节id " + chapterId);
        // Chapters up to 8 are clamped to 8, which maps to group 1, so all early chapters start
        // from the first group.
        if (chapterId <= 8) {
            chapterId = 8;
        }

        int groupId = (chapterId - GROUP_OFFSET) / GROUP_SIZE;
        LOG.E("lyy_idea", "修正后获取到的真正章节数 " + groupId);
        groupId = Math.max(1, groupId - prefetchBefore);
        LOG.E("lyy_idea", "兼容sFetcherPre修正后获取到的真正章节数 " + groupId);
        if (ideaStore.isLoadedFromServer(chapterIdFromGroup(groupId))) {
            LOG.E("lyy_idea", "isLoadedNumFromServer " + groupId);
            groupId++;
        }

        int end = groupId + prefetchAfter;
        int startGroupId = groupId;
        while (groupId <= end && ideaStore.isLoadedFromServer(chapterIdFromGroup(groupId))) {
            LOG.E("lyy_idea", "isLoadedNumFromServer " + startGroupId);
            groupId++;
            startGroupId++;
        }

        int safeAfter = startGroupId + fetchSize;
        int originalEnd = safeAfter;
        if (startGroupId > chapterId + prefetchAfter) {
            return null;
        }
        while (safeAfter >= startGroupId) {
            if (ideaStore.isLoadedFromServer(chapterIdFromGroup(safeAfter))) {
                LOG.E("lyy_idea", "isLoadedNumFromServer " + originalEnd);
                originalEnd = safeAfter - 1;
            }
            safeAfter--;
        }
        if (startGroupId > originalEnd) {
            return null;
        }

        StringBuilder chapterIds = new StringBuilder();
        LOG.E("lyy_idea", "最终拼接 start " + startGroupId + "-- end " + originalEnd);
        for (int i = startGroupId; i <= originalEnd; i++) {
            int realChapterId = chapterIdFromGroup(i);
            loadedChapterIds.add(realChapterId);
            chapterIds.append(realChapterId);
            if (i != originalEnd) {
                chapterIds.append(",");
            }
        }
        return buildChapterFetchUrl(chapterIds.toString());
    }

    /**
     * Builds the list URL by hand. The map only carries the values to sign, and addSignParam adds
     * the timestamp and sign entries read back below. fetchData is 1 only when the network type is
     * 3.
     */
    private String buildChapterFetchUrl(String chapterIds) {
        LOG.E("lyy_idea", "********CHAPTERIDS********** is " + chapterIds);
        String url = URL.appendURLParam(getListUrl());
        HashMap<String, String> params = new HashMap<>();
        params.put("bookId", "" + this.book.mBookID);
        params.put("chapterIds", chapterIds);
        params.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(params);
        url = url + "&bookId=" + this.book.mBookID;
        url = url + "&chapterIds=" + chapterIds;
        url = url + "&usr=" + Account.getInstance().getUserName();
        url = url + "&timestamp=" + params.get("timestamp");
        url = url + "&sign=" + params.get("sign");
        return url + "&fetchData=" + (getDeviceType() == 3 ? 1 : 0);
    }

    private int getDeviceType() {
        return Device.getNetType();
    }

    /**
     * Starts an asynchronous fetch of the chapter window around chapterId. Any earlier request is
     * cancelled first, even when the switch, network or chapter checks then stop this one. On
     * success the response replaces stored server ideas for the returned chapters, is merged into
     * ideaStore, and the callback gets the chapter ids; on failure the callback is not called.
     */
    public void loadChapterIdeas(int chapterId, final IdeaManager.ChapterIdsCallback callback) {
        if (book == null || book.mBookID == 0) {
            return;
        }
        cancelFetch();
        // A net type of -1 stops the load, as does a switched-off idea setting or a chapter id of
        // zero or less.
        if (!SPHelper.getInstance().isIdeaSwitchOn() || getDeviceType() == -1 || chapterId <= 0) {
            return;
        }
        currentTask = new PageIdeasRequest(book, mergeMode);
        currentTask.setListener(new JsonResultListener<PageIdeas>() {
            @Override
            public IdeaResponse<PageIdeas> transform(IdeaResponse<PageIdeas> response) {
                // Persists the response by deleting this book's stored rows for the returned
                // chapters and then inserting the new records, so each returned chapter is
                // replaced rather than appended.
                IdeaDatabase.getInstance().prepareDatabase(false);
                if (response.body == null) {
                    return response;
                }
                ServerIdeaDao.getInstance().delete(BaseIdeaFetcher.this.book.mBookID, mergeMode, response.body.getChapterIds());
                ServerIdeaDao.getInstance().insert(response.body.getRecords());
                return response;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object param) {
            }

            @Override
            public void onSuccess(IdeaResponse<PageIdeas> response) {
                // A failing merge is only logged, so the callback still runs and the request slot
                // is still freed.
                try {
                    ideaStore.merge(response.body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadedChapterIds.clear();
                if (callback != null) {
                    callback.onChapterIdsLoaded(true, response.body == null ? null : response.body.getChapterIds());
                }
                currentTask = null;
            }

            @Override
            public void onFail(int code, String message) {
                loadedChapterIds.clear();
                currentTask = null;
            }
        });
        currentTask.getUrlString(buildUrl(chapterId));
    }

    public void setGroupMode(boolean enabled) {
        isGroupMode = enabled;
        if (enabled) {
            prefetchBefore = 3;
            prefetchAfter = 5;
        } else {
            prefetchBefore = 1;
            prefetchAfter = 1;
        }
    }

    /**
     * Returns an empty string when the subclass yields no value. The page parameter uses getPage()
     * when it is non-null, else the page argument. Only bookId, chapterId, value and usr are
     * signed, not size or page.
     */
    protected String buildIdeaUrl(int chapterId, Double percent, T key, int page, int count) {
        String base = URL.appendURLParam(getBaseUrl());
        String value = buildIdeaValue(chapterId, percent, key, page, count);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String url = base + "&bookId=" + this.book.mBookID;
        url = url + "&usr=" + Account.getInstance().getUserName();
        url = url + "&chapterId=" + chapterId;
        url = url + "&size=" + count;
        url = url + "&value=" + value;
        url = url + "&page=" + (getPage() == null ? Integer.valueOf(page) : getPage());
        HashMap<String, String> params = new HashMap<>();
        params.put("bookId", "" + this.book.mBookID);
        params.put("chapterId", "" + chapterId);
        params.put("value", "" + value);
        params.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(params);
        url = url + "&timestamp=" + params.get("timestamp");
        url = url + "&sign=" + params.get("sign");
        return url;
    }

    protected abstract String buildIdeaValue(int chapterId, Double percent, T key, int page, int count);

    public void cancelFetch() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    protected abstract int countFromCache(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cache, int chapterId, Double percent, T key);

    public abstract void fetchIdeas(int chapterId, Double percent, T key, int page, int count, String userName, IdeaManager.LoadCallback callback);

    protected abstract String getBaseUrl();

    protected abstract ArrayList<LocalIdeaBean> getLocalIdeas(int chapterId, Double percent, T key);

    protected abstract String getListUrl();

    protected abstract ArrayList<ServerIdea> getRemoteIdeas(int chapterId, Double percent, T key);

    protected abstract String getPage();

    public void release() {
        cancelFetch();
    }

    /** Drops the changes counted since the last load, so counts are read again from the store. */
    public void refresh() {
        cancelFetch();
        if (ideaStore != null) {
            ideaStore.getChangedCounts().clear();
        }
    }

    /**
     * Removes, in place, the current user's circle ideas (non-empty cycle id) whose unique is
     * excluded or that isIdeaVisible rejects. Ideas of other users, or without a cycle id, always
     * stay. Nothing is filtered when the list is null or the book key is empty.
     */
    protected ArrayList<ServerIdea> filterRemoteIdeas(int chapterId, Double percent, ArrayList<ServerIdea> remote) {
        if (remote == null || TextUtils.isEmpty(bookKey)) {
            return remote;
        }

        String userName = Account.getInstance().getUserName();
        for (int i = 0; i < remote.size(); i++) {
            ServerIdea remoteBean = remote.get(i);
            String userId = remoteBean.userId;
            String cycleId = remoteBean.cycleId;
            if (TextUtils.isEmpty(cycleId) || userId == null || !userId.equalsIgnoreCase(userName)) {
                continue;
            }
            if ((excludedUniques != null && excludedUniques.contains(remoteBean.getUnique())) || !isIdeaVisible(chapterId, percent, cycleId)) {
                remote.remove(remoteBean);
                // Steps back so the element shifted into this index is checked next.
                i--;
            }
        }
        return remote;
    }

    /**
     * Server ideas are read only when the idea switch is on; a failing read is logged, and the
     * result falls back to local ideas alone.
     */
    public ArrayList<IdeaBean> getIdeas(int chapterId, Double percent, T key) {
        ArrayList<LocalIdeaBean> local = getLocalIdeas(chapterId, percent, key);
        ArrayList<ServerIdea> remote = null;
        if (SPHelper.getInstance().isIdeaSwitchOn()) {
            try {
                remote = getRemoteIdeas(chapterId, percent, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mergeIdeas(local, remote);
    }

    /**
     * Works like getIdeas but with server ideas the caller already holds; they are discarded when
     * the switch is off.
     */
    protected ArrayList<IdeaBean> getIdeasFrom(int chapterId, Double percent, T key, ArrayList<ServerIdea> remote) {
        ArrayList<LocalIdeaBean> local = getLocalIdeas(chapterId, percent, key);
        if (!SPHelper.getInstance().isIdeaSwitchOn()) {
            remote = null;
        }
        return mergeIdeas(local, remote);
    }

    public PageIdeas getIdeaStore() {
        return ideaStore;
    }

    /**
     * Adds the pending change delta to the stored count and never goes below zero; for example, a
     * stored 2 with a delta of -3 gives 0.
     */
    protected int getIdeaCount(int chapterId, Double percent, T key) {
        int localCount = countFromCache(ideaStore.getCounts(), chapterId, percent, key);
        return Math.max(countFromCache(ideaStore.getChangedCounts(), chapterId, percent, key) + localCount, 0);
    }

    protected abstract int getLocalCount(int chapterId, Double percent, T key);

    protected abstract boolean isIdeaVisible(int chapterId, Double percent, String cycleId);

    // Inverse of the (chapterId - GROUP_OFFSET) / GROUP_SIZE grouping
    private int chapterIdFromGroup(int groupId) {
        // Group 1 gives 8 and group 3 gives 18, and (18 - 3) / 5 maps 18 back to 3.
        return 3 + (groupId * GROUP_SIZE);
    }

    protected abstract ArrayList<ServerIdea> filterIdeas(int chapterId, Double percent, T key, ArrayList<ServerIdea> remote);

    public abstract int getTotalCount(int chapterId, Double percent, T key);

    protected abstract int getRemoteCount(int chapterId, Double percent, T key);
}
