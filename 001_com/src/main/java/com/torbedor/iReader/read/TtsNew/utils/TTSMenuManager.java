package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.ui.chap.ChapterPopAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The catalog page of the listen player: the chapter list with the chapter being played marked,
 * a tap plays that chapter. Also remembers which chapters the user owns (chapter assets).
 */
public class TTSMenuManager {

    private ListView mListView;
    private ChapterPopAdapter mAdapter;
    private List<ChapterItem> mChapters = new ArrayList<>();
    private TTSPlayerPresenter mPresenter;
    /**
     * Holds a chapter id, not a list position, because it is matched against ChapterItem.getId().
     * -1 means no chapter is current.
     */
    private int mCurrentIndex = -1;
    private int mProgressIndex = -1;
    private boolean mPlaying;
    private final Set<String> mOwnedAssetsBooks = new HashSet<>();

    /** Fills the catalog page (the given container) with the chapters. */
    public void initChapAdapter(BaseBook book, ArrayList<ChapterItem> chapters, ViewGroup container,
                                Integer currentIndex, TTSPlayerPresenter presenter) {
        mPresenter = presenter;
        // Keeps the caller's list rather than a copy. Later changes to that list show up in
        // chapterAt and in scrolling.
        mChapters = chapters == null ? new ArrayList<ChapterItem>() : chapters;
        mCurrentIndex = currentIndex == null ? -1 : currentIndex;
        // Without a container only the state is stored. No adapter exists then, so
        // setSelectChapter only records the id.
        if (container == null) {
            return;
        }
        // Reuses the list view only while it is still a child of this container. Otherwise it
        // takes one already in the container and creates a new one only when there is none, so
        // repeated calls never stack list views.
        if (mListView == null || mListView.getParent() != container) {
            mListView = findListView(container);
            if (mListView == null) {
                mListView = new ListView(container.getContext());
                container.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // A new adapter is made on every call. The current chapter is looked up by id and is null
        // when no chapter has that id.
        mAdapter = new ChapterPopAdapter(mChapters, chapterAt(mCurrentIndex), Color.parseColor("#222222"), book);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mAdapter.getItem(position);
                if (item instanceof ChapterItem && mPresenter != null) {
                    mPresenter.onGotoChapter(((ChapterItem) item).getId());
                    // No scroll, since the tapped row is already on screen.
                    setSelectChapter(((ChapterItem) item).getId(), false);
                }
            }
        });
        setSelectChapter(mCurrentIndex, true);
    }

    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks up by chapter id, not by position. Returns null for -1 or an unknown id.
     */
    private ChapterItem chapterAt(int index) {
        for (ChapterItem item : mChapters) {
            if (item != null && item.getId() == index) {
                return item;
            }
        }
        return null;
    }

    /** Download / preparation progress reached this chapter. */
    public void onProgress(Integer index) {
        mProgressIndex = index == null ? -1 : index;
    }

    /** Marks the chapter as current; with scroll the list moves to it. */
    public void setSelectChapter(int index, boolean scroll) {
        // Stored before the adapter check so that refreshCurrentItemStatus can apply it again once
        // an adapter exists.
        mCurrentIndex = index;
        if (mAdapter == null) {
            return;
        }
        mAdapter.setCurrentChapter(chapterAt(index));
        mAdapter.notifyDataSetChanged();
        if (scroll && mListView != null) {
            for (int i = 0; i < mChapters.size(); i++) {
                if (mChapters.get(i) != null && mChapters.get(i).getId() == index) {
                    // Puts the chapter three rows below the top so some earlier chapters stay
                    // visible. Position 10 puts row 7 at the top; positions 0 to 3 all scroll to
                    // row 0.
                    mListView.setSelection(Math.max(0, i - 3));
                    break;
                }
            }
        }
    }

    public void refreshPlayStatus(Integer currentIndex, boolean playing) {
        mPlaying = playing;
        if (currentIndex != null) {
            setSelectChapter(currentIndex, false);
        }
    }

    /** A chapter finished downloading: the list shows its new state. */
    public void refreshItemStatus(Integer chapterId) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void refreshCurrentItemStatus() {
        setSelectChapter(mCurrentIndex, true);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getProgressIndex() {
        return mProgressIndex;
    }

    /** Chapter ownership of the book has to be reloaded (e.g. after a login). */
    public void fetchChapAssets(String bookId) {
        if (bookId != null) {
            mOwnedAssetsBooks.remove(bookId);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Detaches the adapter and click listener so the list view no longer refers to this manager or
     * the presenter. mPlaying, mCurrentIndex and mProgressIndex are kept.
     */
    public void release() {
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView.setOnItemClickListener(null);
        }
        mListView = null;
        mAdapter = null;
        mPresenter = null;
        mChapters = new ArrayList<>();
    }
}
