package com.torbedor.iReader.read.Search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-text search in the open book: the engine finds the positions of the keywords, the reader
 * moves between the results and highlights them.
 */
public class Searcher {

    /** Progress of a search. */
    public interface OnSearchListener {
        void onSearchStart();

        void onSearchChange();

        void onSearchComplete(boolean isSearchOK, boolean isCanRecycle);
    }

    /**
     * Cap on the number of hits asked of the engine in one search.
     */
    private static final int MAX_RESULTS = 500;

    private final LayoutCore mCore;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnSearchListener mListener;
    private String mKeywords;
    private final List<String> mResults = new ArrayList<>();
    private int mSelectPosition = -1;
    private volatile boolean mSearching;

    public Searcher(LayoutCore core) {
        mCore = core;
    }

    public void setListener(OnSearchListener listener) {
        mListener = listener;
    }

    public String getSearchKeywords() {
        return mKeywords;
    }

    /** The start positions of the results found so far. */
    public synchronized List<String> getResults() {
        // Returns a copy, so callers never see the list change while the main thread adds results.
        return Collections.unmodifiableList(new ArrayList<>(mResults));
    }

    /** Searches the book for the keywords on a worker thread; the listener is told on the main thread. */
    public void search(final String keywords) {
        // Resetting first drops the old results and makes a pending callback of an earlier search
        // discard its own.
        reset();
        // Empty keywords or no core leave the searcher reset, with no listener calls.
        if (TextUtils.isEmpty(keywords) || mCore == null) {
            return;
        }
        mKeywords = keywords;
        mSearching = true;
        if (mListener != null) {
            mListener.onSearchStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. found may be null.
                final String[] found = mCore.searchKeyword(keywords, MAX_RESULTS);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Discards the hits if reset or exit ran meanwhile, or if a search for
                        // other keywords replaced this one.
                        if (!mSearching || !keywords.equals(mKeywords)) {
                            return;
                        }
                        synchronized (Searcher.this) {
                            if (found != null) {
                                Collections.addAll(mResults, found);
                            }
                        }
                        mSearching = false;
                        if (mListener != null) {
                            mListener.onSearchChange();
                            // isSearchOK is true only when at least one hit came back.
                            mListener.onSearchComplete(found != null && found.length > 0, true);
                        }
                    }
                });
            }
        }, "book-search").start();
    }

    /** Selects the result the reader chose. */
    public void setSelectPosition(int position) {
        // Not range-checked. With -1, nothing is selected and the next result is the first.
        mSelectPosition = position;
    }

    public void gotoNextPage() {
        gotoResult(mSelectPosition + 1);
    }

    public void gotoPrevPage() {
        gotoResult(mSelectPosition - 1);
    }

    private synchronized void gotoResult(int index) {
        // An index out of range leaves the selection unchanged, so moving stops at the first and
        // last result.
        if (index < 0 || index >= mResults.size() || mCore == null) {
            return;
        }
        mSelectPosition = index;
        mCore.onGotoPosition(mResults.get(index));
    }

    /** Forgets the results and stops a running search. */
    public synchronized void reset() {
        mSearching = false;
        mResults.clear();
        mSelectPosition = -1;
        mKeywords = null;
    }

    /** Leaves the search: the highlight of the keywords is taken off. */
    public void exit() {
        reset();
        if (mCore != null) {
            mCore.exitSearchHighlight();
        }
    }
}
