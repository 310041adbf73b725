/*
 * Ties together the idea components of one open book. Uploads and deletes go through IdeaUploader,
 * highlight and percent counts live in their stores, ParagraphIdeaLoader fetches and merges server
 * ideas by chapter, and IdeaCache drives chapter loading. highLightUniques is handed to the
 * percent loader and noteUniques to the paragraph loader; deleting or re-adding a highlight
 * updates the first. Saving or deleting a public idea with a remark also shifts the paragraph
 * loader's pending counts. destroy tears everything down and nulls the fields, so calls that use
 * those fields must not follow it.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.IdeaCountSource;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaSet;
import com.torbedor.iReader.idea.bean.ParagraphIdeaStore;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import app.cloud.CloudBookHelper;

import java.util.ArrayList;
import java.util.TreeSet;

public class IdeaManager {
    private static final String TAG = "IdeaManager";
    private BookItem book;
    private IdeaCountSource percentStore;
    private IdeaCache chapterLoader;
    private ParagraphIdeaCache highLightStore;
    private ParagraphIdeaStore paragraphStore;
    private PercentIdeaLoader listFetcher;
    private ParagraphIdeaLoader ideaController;
    /**
     * Holds uniques of highlights deleted here; the same set object is given to listFetcher at
     * construction.
     */
    private TreeSet<String> highLightUniques = new TreeSet<>();
    /**
     * Filled by replaceLocalIdeas with uniques of non-highlight ideas and given to ideaController
     * at construction.
     */
    private TreeSet<String> noteUniques = new TreeSet<>();
    private IdeaUploader remoteSync;

    public interface ChapterIdsCallback {
        void onChapterIdsLoaded(boolean success, ArrayList<Integer> chapterIds);
    }

    public interface LoadCallback {
        void onIdeasLoaded(boolean success, ArrayList<IdeaBean> ideas, int totalCount, int currentPage, boolean hasMore);
    }

    /**
     * Wires stores into loaders: the percent loader reads counts from percentStore, and the
     * paragraph loader uses highLightStore as its idea cache.
     */
    public IdeaManager(BookItem book) {
        this.book = book;
        remoteSync = new IdeaUploader(book);
        highLightStore = new ParagraphIdeaCache(book);
        percentStore = new IdeaCountSource(book);
        paragraphStore = new ParagraphIdeaStore(book);
        listFetcher = new PercentIdeaLoader(book, highLightUniques);
        listFetcher.setCountProvider(percentStore);
        ideaController = new ParagraphIdeaLoader(book, noteUniques);
        ideaController.setIdeaCache(highLightStore);
        chapterLoader = new IdeaCache(this.book);
    }

    /**
     * Unless skipSync is set, a public idea with a remark first raises the pending count. A
     * highlight is also put in the highlight store, and it is uploaded only when it carries an
     * idea with a non-zero chapter id; any other idea is always uploaded.
     */
    public void saveIdea(LocalIdeaBean idea, boolean skipSync, IdeaUploader.UploadCallback callback) {
        if (idea == null) {
            return;
        }
        if (!skipSync && !idea.isPrivate() && !TextUtils.isEmpty(idea.remark)) {
            syncIdea(idea, true);
        }
        if (idea instanceof BookHighLight) {
            BookHighLight highLight = (BookHighLight) idea;
            addHighLight(highLight);
            if (highLight.mIdea == null || highLight.mIdea.chapterId == 0) {
                return;
            }
        }
        remoteSync.uploadLocalIdea(idea, callback);
    }

    /**
     * Mirrors saveIdea: it lowers the pending count for a public idea with a remark, then asks the
     * uploader to delete the idea, whatever its type.
     */
    public void deleteIdea(LocalIdeaBean idea, boolean skipSync, IdeaUploader.UploadCallback callback) {
        if (idea == null) {
            return;
        }
        LOG.I("IdeaManager", "uploadDel " + idea.getRemark());
        if (!skipSync && !idea.isPrivate() && !TextUtils.isEmpty(idea.remark)) {
            syncIdea(idea, false);
        }
        remoteSync.delete(idea, callback);
    }

    /**
     * The unique stays in highLightUniques, the set given to listFetcher, until addHighLight
     * removes it.
     */
    public void deleteHighLight(BookHighLight highLight) {
        highLightStore.delete(highLight);
        highLightUniques.add(highLight.unique);
    }

    public void deletePercentIdea(PercentIdeaBean idea) {
        percentStore.delete(idea);
    }

    public void updateHighLight(BookHighLight highLight) {
        addHighLight(highLight);
    }

    /**
     * A highlight without a unique gets one built from the book key and its start and end
     * positions before it is cached. Its unique is then removed from highLightUniques.
     */
    public void addHighLight(BookHighLight highLight) {
        if (highLight == null) {
            return;
        }
        if (TextUtils.isEmpty(highLight.unique)) {
            String bookKey = CloudBookHelper.getBookKey(book);
            highLight.unique = CloudBookHelper.buildTimedKey(bookKey, highLight.positionS, highLight.positionE);
        }
        highLightStore.add(highLight);
        highLightUniques.remove(highLight.unique);
    }

    /**
     * Order matters: a final chapter load with NO_PAGE is requested while chapterLoader and
     * ideaController still exist. Cleanup up to pageLimit, stop and release then run before the
     * fields are nulled.
     */
    public void destroy(int pageLimit) {
        fetchChapterIdeas(IdeaCache.NO_PAGE, null);
        chapterLoader.requestCleanup(pageLimit);
        chapterLoader.stop();
        ideaController.release();
        this.book = null;
        this.remoteSync = null;
        this.ideaController = null;
        this.highLightStore = null;
        this.paragraphStore = null;
        this.percentStore = null;
        this.highLightUniques = null;
        this.noteUniques = null;
        this.chapterLoader = null;
    }

    public void fetchChapterIdeas(int pageCount, ChapterIdsCallback callback) {
        chapterLoader.requestLoad(ideaController.getIdeaStore(), pageCount, false, callback, true);
    }

    public void addPercentIdea(PercentIdeaBean idea) {
        percentStore.add(idea);
    }

    public void updatePercentIdea(PercentIdeaBean idea, int count) {
        percentStore.update(idea, count);
    }

    /**
     * Save passes true and delete or replace passes false, as the flag to changeCount for the
     * idea's chapter and group. Percent ideas never change these counts.
     */
    public void syncIdea(LocalIdeaBean idea, boolean synced) {
        if (idea == null) {
            return;
        }
        if (!idea.isPercent()) {
            ideaController.getIdeaStore().changeCount(idea.getChapterId(), idea.getGroupId(), synced);
        }
    }

    /**
     * Clears both count stores, then records each idea's unique in the highlight or note set by
     * type. It also lowers the pending count of each public idea with a remark. ideas must not be
     * null.
     */
    public void replaceLocalIdeas(ArrayList<LocalIdeaBean> ideas) {
        highLightStore.clear();
        percentStore.clear();
        for (int i = 0; i < ideas.size(); i++) {
            LocalIdeaBean idea = ideas.get(i);
            if (idea instanceof BookHighLight) {
                highLightUniques.add(idea.getUnique());
            } else {
                noteUniques.add(idea.unique);
            }
            if (!idea.isPrivate() && !TextUtils.isEmpty(idea.remark)) {
                syncIdea(idea, false);
            }
        }
    }

    /**
     * The null check makes lookups after destroy return null instead of failing.
     */
    public BookHighLight getHighLightById(long id) {
        return highLightStore == null ? null : highLightStore.findHighLight(id);
    }

    public BookHighLight getParagraphIdeaById(long id) {
        return paragraphStore == null ? null : paragraphStore.find(id);
    }

    public ArrayList<IdeaBean> getIdeaList(int chapterId, double percent, BookHighLight highLight) {
        return ideaController.getIdeas(chapterId, percent, highLight);
    }

    public int getIdeaCount(int chapterId, double percent, BookHighLight highLight) {
        return ideaController == null ? 0 : ideaController.getTotalCount(chapterId, percent, highLight);
    }

    public int getNoteCount(int chapterId, double percent) {
        ParagraphIdeaSet set = highLightStore.getIdeaSet(chapterId, percent);
        return set == null ? 0 : set.getNoteCount();
    }

    public String getNoteText(int chapterId, double percent) {
        ParagraphIdeaSet set = highLightStore.getIdeaSet(chapterId, percent);
        return set == null ? null : set.getNoteText();
    }

    public int countIdeas(int chapterId, double start, double end) {
        return 0;
    }

    public ArrayList<IdeaBean> getFetchedIdeas(int start, double end, double offset) {
        return listFetcher.getIdeas(start, offset, end);
    }

    /**
     * Always false when not logged in; otherwise the paragraph id is used as the position key into
     * the highlight store.
     */
    public boolean hasIdea(int chapterId, int paragraphId) {
        boolean id = PluginRely.isLoginSuccess();
        if (!id) {
            return false;
        }
        ParagraphIdeaSet ideas = highLightStore == null ? null : highLightStore.getIdeaSet(chapterId, (double) paragraphId);
        return ideas != null && ideas.getIdeaCount() > 0;
    }

    /**
     * Starts the paragraph loader's chapter fetch and also queues a chapter load on chapterLoader,
     * both with the same callback.
     */
    public void loadIdeas(int chapterId, ChapterIdsCallback callback) {
        ideaController.loadChapterIdeas(chapterId, callback);
        fetchChapterIdeas(chapterId, callback);
    }

    public void loadIdeasWithCallback(int paragraphId, double page, BookHighLight ideaBean, int pageCount, int flag, String text, LoadCallback callback) {
        ideaController.fetchIdeas(paragraphId, page, ideaBean, pageCount, flag, text, callback);
    }

    public void notifyIdeasLoaded(int type, double page, double progress, int added, int total, String text, LoadCallback callback) {
    }

    public void uploadHighLight(BookHighLight highLight, IdeaUploader.UploadCallback callback) {
        remoteSync.uploadLocalIdea(highLight, callback);
    }

    public void flushStores() {
        highLightStore.flush();
        percentStore.flush();
        paragraphStore.flush();
    }

    /**
     * Switches both the paragraph loader's request window and chapterLoader's range.
     */
    public void setGroupMode(boolean groupMode) {
        ideaController.setGroupMode(groupMode);
        chapterLoader.setWideRange(groupMode);
    }

    /**
     * Calls refresh on the paragraph loader only when skipPrefetch is false; otherwise it does
     * nothing.
     */
    public void refreshIdeas(boolean skipPrefetch) {
        if (!skipPrefetch) {
            ideaController.refresh();
        }
    }

    /** Keeps the idea counts in step when an idea is added (add) or removed. */
    public void updateIdeaCount(LocalIdeaBean bean, boolean add) {
        // Percent beans go to percentStore and highlights to highLightStore. Any other type, or a
        // store already nulled by destroy, changes nothing.
        if (bean instanceof PercentIdeaBean && percentStore != null) {
            if (add) {
                percentStore.add((PercentIdeaBean) bean);
            } else {
                percentStore.delete((PercentIdeaBean) bean);
            }
        } else if (bean instanceof BookHighLight && highLightStore != null) {
            if (add) {
                highLightStore.add((BookHighLight) bean);
            } else {
                highLightStore.delete((BookHighLight) bean);
            }
        }
    }
}
