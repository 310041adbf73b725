/*
 * Loads the ideas attached to one paragraph by combining server results, rows in the on-device
 * ServerIdea database and the reader's own highlights held in a ParagraphIdeaCache. fetchIdeas
 * sends a paged request. Its transform step adds the user's public highlights that the server list
 * lacks and rewrites the stored rows for that paragraph, and onSuccess collects the pages in ideas
 * and reports the current page. The overridden hooks give BaseIdeaFetcher its counts, URLs and
 * filters. setIdeaCache must be called before isIdeaVisible and getRemoteCount, which read the
 * cache directly.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaListBody;
import com.torbedor.iReader.idea.bean.ServerIdea;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaSet;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import app.idea.IdeaDatabase;
import app.idea.ServerIdeaDao;

public class ParagraphIdeaLoader extends BaseIdeaFetcher<BookHighLight> {
    /**
     * Set through setIdeaCache, and read without a null check by isIdeaVisible and getRemoteCount.
     */
    private ParagraphIdeaCache ideaCache;
    /**
     * At most one request is kept at a time: fetchIdeas cancels the previous one, and the field is
     * cleared when a response or a failure arrives.
     */
    private ParagraphIdeaRequest request;
    /**
     * Ideas collected across pages of the current paragraph: page 1 replaces the list and later
     * pages append to it.
     */
    private ArrayList<ServerIdea> ideas;

    public ParagraphIdeaLoader(BookItem book, TreeSet<String> usrs) {
        super(book, usrs);
        // mergeMode is passed to ServerIdeaDao.delete when page 1 clears the stored rows.
        mergeMode = false;
    }

    /**
     * False when no cache is set, the paragraph has no idea set, or the set lacks this light.
     */
    private boolean isLightCached(int chapId, Double pid, BookHighLight light) {
        ParagraphIdeaSet set = null;
        if (ideaCache != null) {
            set = ideaCache.getIdeaSet(chapId, pid);
        }

        return set != null && set.contains(light);
    }

    @Override
    protected boolean isIdeaVisible(int chapId, Double pid, String unique) {
        return ideaCache.findIdea(chapId, pid, unique) != null;
    }

    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    protected int countFromCache(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> countsByIdLevel, int chapId, Double pid, BookHighLight light) {
        // Counts are keyed by chapter ID and then by paragraph ID; a missing level yields 0.
        if (countsByIdLevel == null) {
            return 0;
        }

        ConcurrentHashMap<Double, Integer> countsById = countsByIdLevel.get(chapId);
        Integer value = (countsById != null) ? countsById.get(pid) : null;
        return (value != null) ? value : 0;
    }

    @Override
    protected String getListUrl() {
        return URL.URL_IDEA_NUM_PARAGRAPH;
    }

    @Override
    protected String getPage() {
        return null;
    }

    @Override
    protected ArrayList<LocalIdeaBean> getLocalIdeas(int chapId, Double pid, BookHighLight light) {
        // Wraps the single highlight in a list, or returns null when there is none.
        ArrayList<LocalIdeaBean> list = null;
        if (light != null) {
            list = new ArrayList<>();
            list.add(light);
        }
        return list;
    }

    @Override
    protected ArrayList<ServerIdea> getRemoteIdeas(int chapId, Double pid, BookHighLight light) {
        // When the highlight carries an idea, that idea's paragraph ID replaces pid, and nothing
        // is returned unless the cache still holds the highlight. Otherwise rows are read from the
        // database by book, chapter and pid.
        if (light != null && light.mIdea != null) {
            pid = light.mIdea.paragraphId;
            // 没有查到本地数据
            if (!isLightCached(chapId, pid, light)) {
                return null;
            }
        }

        ArrayList<ServerIdea> ideas =
                ServerIdeaDao.getInstance().queryPercentAtGroup(book.mBookID, chapId, pid);
        return ideas;
    }

    @Override
    protected ArrayList<ServerIdea> filterIdeas(int chapId, Double pid, BookHighLight light, ArrayList<ServerIdea> records) {
        // Builds stub ServerIdeas that hold only unique, one for each cached highlight that is
        // public, has a remark and is not already in records under the current user name. With
        // cached A (public), B (private) and C (public), and records holding this user's A, the
        // result is one stub for C. Returns null when there is no cache, no user name or no set
        // for the paragraph.
        String usr = Account.getInstance().getUserName();

        if (ideaCache == null || TextUtils.isEmpty(usr)) {
            return null;
        }

        ParagraphIdeaSet set = ideaCache.getIdeaSet(chapId, pid);
        if (set == null) {
            return null;
        }

        Map<Long, BookHighLight> map = set.getIdeas();
        Iterator<BookHighLight> ideaIt = map.values().iterator();
        //检查新的笔记
        ArrayList<ServerIdea> newIdeas = new ArrayList<>();
        while (ideaIt.hasNext()) {
            BookHighLight highLight = ideaIt.next();
            if (highLight.isPrivate()) {
                continue;
            }

            if (TextUtils.isEmpty(highLight.remark)) {
                continue;
            }

            //检查已有笔记
            boolean exist = false;
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    ServerIdea idea = records.get(i);
                    if (idea.userName.equals(usr) && idea.unique.equals(highLight.unique)) {
                        exist = true;
                        break;
                    }
                }
            }

            if (!exist) {
                ServerIdea idea = new ServerIdea();
                idea.unique = highLight.unique;

                newIdeas.add(idea);
            }
        }

        return newIdeas;
    }

    @Override
    public int getTotalCount(int chapId, Double pid, BookHighLight light) {
        // With the idea switch off or no book ID, only the local count (0 or 1) is used. Otherwise
        // getIdeaCount is added to getRemoteCount, and the remote part counts only when logged in.
        if (!SPHelper.getInstance().isIdeaSwitchOn() || book.mBookID == 0) {
            return getLocalCount(chapId, pid, light);
        }

        return getIdeaCount(chapId, pid, light) + (PluginRely.isLoginSuccess() ? getRemoteCount(chapId, pid, light) : 0);
    }

    @Override
    protected int getLocalCount(int chapId, Double pid, BookHighLight light) {
        // One for a highlight with a remark, else zero.
        return (light != null && !TextUtils.isEmpty(light.remark)) ? 1 : 0;
    }

    @Override
    protected int getRemoteCount(int chapId, Double pid, BookHighLight light) {
        ParagraphIdeaSet set = ideaCache.getIdeaSet(chapId, pid);

        if (set == null || set.getIdeas() == null) {
            return 0;
        }

        // Counts the cached ideas that are private and have a remark.
        int count = 0;
        for (Map.Entry<Long, BookHighLight> entry : set.getIdeas().entrySet()) {
            BookHighLight mIdea = entry.getValue();
            if (mIdea.isPrivate() && !TextUtils.isEmpty(mIdea.remark)) {
                count++;
            }
        }

        return count;
    }

    @Override
    protected String buildIdeaValue(int chapId, Double pid, BookHighLight light, int page, int limit) {
        // new BigDecimal(double) keeps the exact binary value, so 3.0 becomes "3" and 0.5 becomes
        // "0.5"; page and limit are not used.
        BigDecimal decimal = new BigDecimal(pid);
        return String.valueOf(decimal);
    }

    @Override
    public void fetchIdeas(final int chapId, final Double pid, final BookHighLight light, final int page, final int limit, final String excludes, final IdeaManager.LoadCallback callback) {
        // Without a book or book ID, the callback reports a successful, empty and finished load
        // with total 0, and no request is made.
        if (book == null || book.mBookID == 0) {
            if (callback != null) {
                callback.onIdeasLoaded(true, null, page, 0, true);
            }
            return;
        }

        // Only the newest request is kept, and the previous one is cancelled.
        cancelRequest();

        request = new ParagraphIdeaRequest(book.mBookID, chapId, pid);
        request.setListener(new JsonResultListener<IdeaListBody>() {
            @Override
            public void onSuccess(IdeaResponse<IdeaListBody> response) {
                if (page == 1) {
                    ideas = response.body.getIdeas();
                } else {
                    if (ideas == null) {
                        ideas = new ArrayList<ServerIdea>();
                    }
                    ideas.addAll(response.body.getIdeas());
                }

                Map<Double, ArrayList<ServerIdea>> ideaMap = new HashMap<>();
                ideaMap.put(pid, ideas);
                //判读读数据是否全缓存
                if ((page * limit) >= response.body.getTotal()) {
                    ideaStore.putIdeas(chapId, ideaMap, response.body.getTotal());
                }

                boolean loadEnd = (page * limit) >= response.body.getTotal();
                if (callback != null) {
                    // The callback gets only this page's ideas, converted by getIdeasFrom, while
                    // ideas keeps the running list.
                    callback.onIdeasLoaded(true, getIdeasFrom(chapId, pid, light, response.body.getIdeas()), page, response.body.getTotal(), loadEnd);
                }

                request = null;
            }

            @Override
            public IdeaResponse<IdeaListBody> transform(IdeaResponse<IdeaListBody> response) {
                ArrayList<ServerIdea> newIdeas = filterIdeas(chapId, pid, light, response.body.getIdeas());
                // The local unsynced ideas are added to the server list, or replace it when the
                // server sent none. transform runs before onSuccess, so onSuccess sees the merged
                // list.
                if (response.body.getIdeas() == null) {
                    response.body.setIdeas(newIdeas);
                } else if (newIdeas != null) {
                    response.body.getIdeas().addAll(newIdeas);
                }

                //初始化DB
                IdeaDatabase.getInstance().prepareDatabase(false);
                //先清理部分缓存
                if (page == 1) {
                    ServerIdeaDao.getInstance().delete(book.mBookID, mergeMode, chapId, pid);
                }

                //新增在线数据
                ServerIdeaDao.getInstance().insert(filterRemoteIdeas(chapId, pid, response.body.getIdeas()));
                return response;
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    // A failure reports a total of zero and loadEnd false.
                    callback.onIdeasLoaded(false, null, page, 0, false);
                }
                request = null;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
            }
        });

        String paragraphId = buildIdeaValue(chapId, pid, light, page, limit);

        // keyValue serves only to get timestamp and sign from addSignParam. The body is the string
        // built by hand below, and its size, page and uuids fields are not in keyValue.
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("bookId", "" + book.mBookID);
        keyValue.put("chapterId", "" + chapId);
        keyValue.put("value", paragraphId);
        keyValue.put("usr", Account.getInstance().getUserName());

        PluginRely.addSignParam(keyValue);

        StringBuffer sb = new StringBuffer();
        sb.append("bookId=" + book.mBookID);
        sb.append("&usr=" + Account.getInstance().getUserName());
        sb.append("&chapterId=" + chapId);
        sb.append("&size=" + limit);
        sb.append("&value=" + paragraphId);
        sb.append("&page=" + page);
        sb.append("&timestamp=" + keyValue.get("timestamp"));
        sb.append("&sign=" + keyValue.get("sign"));

        // The excludes list is sent as uuids on the first page only.
        if (page == 1) {
            sb.append("&uuids=" + excludes);
        }

        try {
            LOG.I("GZGZ_Idea", "段落想法url=" + URL.appendURLParam(getBaseUrl()) + sb.toString());
            // Sent as a UTF-8 request body to the base URL with the common parameters appended.
            request.getUrlString(URL.appendURLParam(getBaseUrl()), sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getBaseUrl() {
        return URL.URL_IDEA_LIST_PARAGRAPH_V720;
    }

    public void setIdeaCache(ParagraphIdeaCache ideaCache) {
        this.ideaCache = ideaCache;
    }

    @Override
    public void release() {
        // Base cleanup runs first, then any pending request is cancelled.
        super.release();

        cancelRequest();
    }
}
