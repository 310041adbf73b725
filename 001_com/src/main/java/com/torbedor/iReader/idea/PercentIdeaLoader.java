/*
 * Loads reader ideas that are anchored at percentage positions inside a chapter, and pages through
 * the server's results section by section. splitPages groups the positions of a chapter's count
 * map from ideaStore into sections of pageSize positions and keeps each section's largest idea
 * count. buildIdeaValue lists the positions in the current section that still have ideas beyond
 * the pages already fetched. fetchIdeas requests a page, stores it in ServerIdeaDao and merges it
 * into cachedIdeas. pageIndex, sectionIndex, pageCount and sectionBreaks are shared by these calls
 * and are reset when fetchIdeas runs with state 1.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import app.idea.IdeaDatabase;
import app.idea.PercentIdeaDao;
import app.idea.ServerIdeaDao;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaCountSource;
import com.torbedor.iReader.idea.bean.ServerIdea;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaResult;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 百分比想法加载器
 * <p>
 * 按章节内的百分比位置统计和加载想法。本地想法来自 PercentIdeaDao，
 * 服务器想法分页拉取后写入 ServerIdeaDao。
 *
 * @see BaseIdeaFetcher
 * @see ServerIdea
 */
public class PercentIdeaLoader extends BaseIdeaFetcher<Double> {

    /**
     * Positions per section, set to 14 by the constructor; buildIdeaValue and fetchIdeas take a
     * pageSize parameter that shadows it inside their bodies.
     */
    private int                                       pageSize;
    /**
     * 1-based page within the current section; advanced after each successful fetch and set back
     * to 1 when a section is exhausted or a first load starts.
     */
    private int                                       pageIndex;
    /**
     * Number of sections in the current load; -1 means splitPages has not run yet, so
     * buildIdeaValue computes it once per load.
     */
    private int                                       pageCount;
    /**
     * Request in flight; set to null on success, failure or cancel.
     */
    private PercentIdeaParser                         httpTask;
    /**
     * Supplies local and remote counts; it must be set through setCountProvider before
     * getLocalCount or getRemoteCount is called.
     */
    private IdeaCountSource                           countProvider;

    /**
     * 1-based index of the section being paged, used as an index into sectionBreaks.
     */
    private int sectionIndex;
    /**
     * Largest per-position idea count of each section, in key iteration order.
     */
    private ArrayList<Double> sectionBreaks = new ArrayList<>();
    /**
     * Server ideas gathered over all pages of the current load, keyed by percent.
     */
    private HashMap<Double, ArrayList<ServerIdea>>   cachedIdeas;

    /**
     * Converts a fractional bound to the scale of the percent keys, e.g. begin 0.25 is compared as
     * 25.
     */
    public static final int    PERCENT_SCALE = 100;

    /**
     * Starts at page 1 of section 1 with no sections computed; mergeMode true is later passed to
     * ServerIdeaDao.delete.
     */
    public PercentIdeaLoader(BookItem book, TreeSet<String> recorder) {
        super(book, recorder);
        pageSize = 14;
        pageIndex = 1;
        pageCount = -1;
        sectionIndex = 1;
        this.mergeMode = true;
    }

    // 每 pageSize 个位置分为一段，记录每段中最大的想法数
    private int splitPages(ConcurrentHashMap<Double, Integer> chapterIdea, Double end, Double begin) {
        if (chapterIdea == null) {
            return 0;
        }
        Double maxIdeaCount = 0.00;
        // Cleared so that the list describes only this range.
        sectionBreaks.clear();

        // Each run of pageSize in-range positions in (begin*100, end*100] closes a section, and
        // that section's largest count is recorded. Example: with pageSize 14 and 30 positions,
        // sections close after 14 and 28, and the last 2 positions form a third, so the method
        // returns 3.
        int ideaNumCount = 0;
        Set<Double> keys = ((AbstractMap<Double, Integer>) chapterIdea).keySet();
        for (Double key : keys) {
            if (key <= begin * PERCENT_SCALE || key > end * PERCENT_SCALE) {
                continue;
            }
            ++ideaNumCount;
            if (maxIdeaCount < chapterIdea.get(key)) {
                maxIdeaCount = Double.valueOf(chapterIdea.get(key));
            }
            if (ideaNumCount % pageSize == 0) {
                sectionBreaks.add(maxIdeaCount);
                maxIdeaCount = 0.00;
            }
        }
        // Records a trailing partial section; when there are no in-range positions nothing is
        // added and the result is 0.
        if (ideaNumCount % pageSize != 0) {
            sectionBreaks.add(maxIdeaCount);
        }
        return sectionBreaks.size();
    }

    @Override
    protected boolean isIdeaVisible(int chapterIndex, Double begin, String label) {
        // Depends only on whether PercentIdeaDao holds an idea with this label; chapterIndex and
        // begin are ignored.
        return PercentIdeaDao.getInstance().existsByUniqueCheck(label);
    }

    public void cancelRequest() {
        if (httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
    }

    @Override
    protected String buildIdeaValue(int chapterIndex, Double end, Double begin, int fontIconCount, int pageSize) {
        // Returns null when there is no count map for the chapter, and an empty string once every
        // section has been paged.
        if (ideaStore == null || ideaStore.getPages() == null || end == null) {
            return null;
        }
        ConcurrentHashMap<Double, Integer> chapterIdea = ideaStore.getPages().get(chapterIndex);
        if (chapterIdea == null) {
            return null;
        }

        // Sections are computed from the range passed on the first call after a reset.
        if (pageCount == -1) {
            pageCount = splitPages(chapterIdea, end, begin);
        }

        // pageSize here is the parameter. Once the pages fetched so far reach the section's
        // largest count, every position in the section is exhausted, so paging moves on. Example:
        // largest count 8, pageIndex 2 and pageSize 10 give 10 >= 8, so sectionIndex advances and
        // pageIndex returns to 1.
        if (sectionIndex - 1 < sectionBreaks.size() && (pageIndex - 1) * pageSize >= sectionBreaks.get(sectionIndex - 1)) {
            pageIndex = 1;
            sectionIndex ++;
        }
        if (sectionIndex > pageCount) {
            return "";
        }

        Set<Double> paragraphIdeaKeys = ((AbstractMap<Double, Integer>) chapterIdea).keySet();
        Double previewCharIndex;
        Iterator<Double> iterator = paragraphIdeaKeys.iterator();

        int ideaNumCount = 0;
        int sectionLabel = 1;
        StringBuffer percentBuffer = new StringBuffer();

        // Skips the in-range positions of earlier sections, then visits at most this.pageSize
        // positions, which are exactly the current section.
        while (iterator.hasNext() && sectionLabel <= this.pageSize) {
            previewCharIndex = iterator.next();
            if (previewCharIndex <= begin.floatValue() * PERCENT_SCALE || previewCharIndex > end * PERCENT_SCALE) {
                continue;
            }
            ++ideaNumCount;
            if (ideaNumCount <= this.pageSize * (sectionIndex - 1)) {
                continue;
            }
            BigDecimal p = new BigDecimal(previewCharIndex);
            // A position is listed only if it still has ideas beyond the pages already fetched;
            // BigDecimal writes the key's exact decimal value, e.g. 12.5 as 12.5 and 100.0 as 100.
            if (chapterIdea.get(previewCharIndex) > (pageIndex - 1) * pageSize) {
                percentBuffer.append(String.valueOf(p));
                percentBuffer.append(",");
            }
            // Counted even when the position is not listed, so the loop stays within one section.
            ++sectionLabel;
        }

        if (TextUtils.isEmpty(percentBuffer.toString())) {
            return "";
        }

        // Drops the trailing comma, leaving e.g. 12.5,40.
        if (percentBuffer.length() > 1) {
            percentBuffer.deleteCharAt(percentBuffer.length() - 1);
        }
        return percentBuffer.toString();
    }

    @Override
    protected String getPage() {
        // The 1-based page index of the next request.
        return String.valueOf(pageIndex);
    }

    @Override
    protected ArrayList<LocalIdeaBean> getLocalIdeas(int chapterIndex, Double end, Double start) {
        // A null result from the DAO gives null rather than an empty list.
        ArrayList<PercentIdeaBean> db = PercentIdeaDao.getInstance().listByChapterAndPercent(book.mID, chapterIndex, start, end);
        ArrayList<LocalIdeaBean> target = null;
        if (db != null) {
            target = new ArrayList<>();
            target.addAll(db);
        }
        return target;
    }

    @Override
    protected int getLocalCount(int chapterIndex, Double end, Double start) {
        // false selects the local count; getRemoteCount passes true.
        return countProvider.countInRange(chapterIndex, end, start, false);
    }

    @Override
    public int getTotalCount(int chapterIndex, Double end, Double start) {
        int count = 0;
        // With the idea switch on and a server book id, the total is getIdeaCount plus the remote
        // count when logged in; otherwise it is the local count only.
        if (SPHelper.getInstance().isIdeaSwitchOn() && book.mBookID != 0) {
            count = getIdeaCount(chapterIndex, end, start);
            if (PluginRely.isLoginSuccess())
                count += getRemoteCount(chapterIndex, end, start);
        } else {
            count = getLocalCount(chapterIndex, end, start);
        }
        return count;
    }

    @Override
    protected int getRemoteCount(int chapterIndex, Double end, Double start) {
        return countProvider.countInRange(chapterIndex, end, start, true);
    }

    @Override
    protected ArrayList<ServerIdea> getRemoteIdeas(int chapterIndex, Double end, Double start) {
        // Bounds are scaled to percent before the stored server ideas are queried.
        return ServerIdeaDao.getInstance().queryNonPercentRange(book.mBookID, chapterIndex, start * PERCENT_SCALE, end * PERCENT_SCALE);
    }

    @Override
    protected int countFromCache(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cache, int chapterIndex, Double end, Double start) {
        // Sums the counts of positions in (start*100, end*100]. Example: counts {10:3, 50:2, 90:1}
        // with start 0.2 and end 0.9 cover 50 and 90, giving 3. A missing cache or chapter gives
        // 0.
        if (cache == null) {
            return 0;
        }
        ConcurrentHashMap<Double, Integer> chapterIdea = cache.get(chapterIndex);
        if (chapterIdea == null) {
            return 0;
        }
        int count = 0;
        Set<Double> paragraphIdeaKeys = ((AbstractMap<Double, Integer>) chapterIdea).keySet();
        for (Double previewCharIndex : paragraphIdeaKeys) {
            if (previewCharIndex != null
                    && previewCharIndex > start.floatValue() * PERCENT_SCALE
                    && previewCharIndex <= end * PERCENT_SCALE) {
                Integer ideaCount = chapterIdea.get(previewCharIndex);
                count += (ideaCount != null ? ideaCount : 0);
            }
        }
        return count;
    }

    @Override
    public void fetchIdeas(int chapterIndex,
                                 Double end, Double start, int state, int pageSize, String chapterTitle,
                                 final IdeaManager.LoadCallback callback) {
        // With no server book id nothing is fetched, and the callback gets a successful, finished
        // load with no ideas.
        if (book == null || book.mBookID == 0) {
            if (callback != null) {
                callback.onIdeasLoaded(true, null, state, 0, true);
            }
            return;
        }
        // state 1 starts a fresh load: paging restarts, and sections are recomputed on the next
        // buildIdeaValue call.
        if (state == 1) {
            pageIndex = 1;
            sectionIndex = 1;
            pageCount = -1;
            cachedIdeas = new HashMap<>();
        }
        // Any pending request is dropped, so only one runs at a time.
        cancelRequest();
        String url = buildIdeaUrl(chapterIndex, end, start, state, pageSize);
        // An empty URL ends the load: the callback gets an empty finished result, and the ideas
        // gathered so far go to ideaStore for this chapter.
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.onIdeasLoaded(true, new ArrayList<>(), state, 0, true);
            if (cachedIdeas != null && cachedIdeas.size() > 0) {
                ideaStore.put(chapterIndex, cachedIdeas, 0);
            }
            return;
        }

        httpTask = new PercentIdeaParser(book.mBookID, chapterIndex);
        httpTask.setListener(new JsonResultListener<PercentIdeaResult>() {
            @Override
            public IdeaResponse<PercentIdeaResult> transform(IdeaResponse<PercentIdeaResult> response) {
                ArrayList<Double> total = new ArrayList<>();
                ArrayList<ServerIdea> everything = new ArrayList<>();
                // Each position's ideas pass through filterRemoteIdeas before they are flattened
                // for storage; null keys are skipped.
                if (response.body != null) {
                    for (Double k : response.body.getIdeaMap().keySet()) {
                        if (k == null) {
                            continue;
                        }
                        total.add(k);
                        ArrayList<ServerIdea> temp = response.body.getIdeaMap().get(k);
                        filterRemoteIdeas(chapterIndex, k, temp);
                        if(temp != null && temp.size() > 0) {
                            everything.addAll(temp);
                        }
                    }
                }

                IdeaDatabase.getInstance().prepareDatabase(false);
                // A first load deletes this chapter's stored server ideas in the scaled range
                // before inserting, so only the newly fetched pages remain.
                if (state == 1) {
                    ServerIdeaDao.getInstance().delete(book.mBookID,
                            mergeMode, chapterIndex, start * PERCENT_SCALE, end * PERCENT_SCALE);
                }
                Util.sortServerIdeaBeanList(everything);
                ServerIdeaDao.getInstance().insert(everything);
                return response;
            }

            @Override
            public void onSuccess(IdeaResponse<PercentIdeaResult> data) {
                // pageIndex now points at the next page, so (pageIndex-1)*pageSize below is the
                // number of ideas fetched per position so far.
                pageIndex += 1;
                // A first page becomes the cache itself; later pages add to existing position
                // lists or add new positions.
                if (state == 1) {
                    cachedIdeas = data.body.getIdeaMap();
                } else {
                    HashMap<Double, ArrayList<ServerIdea>> others = data.body.getIdeaMap();
                    for (Double k : others.keySet()) {
                        ArrayList<ServerIdea> wanted = cachedIdeas.get(k);
                        ArrayList<ServerIdea> fetched = others.get(k);
                        if(wanted == null && fetched != null) {
                            cachedIdeas.put(k, fetched);
                            continue;
                        }
                        if(wanted != null && fetched != null) {
                            wanted.addAll(fetched);
                        }
                    }
                }
                // Only this page's ideas are flattened for the callback.
                Collection<ArrayList<ServerIdea>> temp = data.body.getIdeaMap().values();
                Iterator<ArrayList<ServerIdea>> ita = temp.iterator();
                ArrayList<ServerIdea> all = new ArrayList<>();
                while(ita.hasNext()) {
                    ArrayList<ServerIdea> tmp = ita.next();
                    if(tmp != null && tmp.size() > 0) {
                        all.addAll(tmp);
                    }
                }
                if (callback != null) {
                    Util.sortServerIdeaBeanList(all);
                    // Finished when the current section is exhausted and no section follows.
                    // Example: pageSize 10, largest count 8, one section: after page 1, pageIndex
                    // is 2, 10 >= 8 and 2 > 1, so isFinish is true.
                    boolean isFinish = ((pageIndex - 1) * pageSize >= sectionBreaks.get(sectionIndex - 1)
                            && sectionIndex + 1 > pageCount);
                    callback.onIdeasLoaded(true, getIdeasFrom(chapterIndex, end, start, all), state, data.body.getTotal(), isFinish);
                }
                httpTask = null;
            }

            @Override
            public void onFail(int errcode, String errMsg) {
                // Reported as unfinished with no ideas; paging state is left unchanged, so the
                // next request asks for the same page.
                if (callback != null) {
                    callback.onIdeasLoaded(false, null, state, 0, false);
                }
                httpTask = null;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int i, Object o) {

            }
        });
        LOG.I("GZGZ_Idea", "百分比想法url=" + url);
        httpTask.getUrlString(url);
    }

    @Override
    protected ArrayList<ServerIdea> filterIdeas(int chapterIndex, Double end, Double start, ArrayList<ServerIdea> all) {
        // Returns null for every input.
        return null;
    }

    public void setCountProvider(IdeaCountSource countProvider) {
        this.countProvider = countProvider;
    }

    @Override
    public void release() {
        super.release();
        // Cancels any pending request after the base release.
        cancelRequest();
    }

    @Override
    protected String getBaseUrl() {
        return URL.URL_IDEA_LIST_PERCENT;
    }

    @Override
    protected String getListUrl() {
        return "";
    }
}
