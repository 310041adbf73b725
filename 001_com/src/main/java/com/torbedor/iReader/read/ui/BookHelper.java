package com.torbedor.iReader.read.ui;

import java.lang.ref.WeakReference;

/**
 * Small per-book state of the reading page that the exit flow, the float task and the bottom
 * widgets share: the current page / progress, whether an ad covers the page, the bottom margin
 * of floating views and whether the float task was shown.
 */
public class BookHelper {

    /**
     * Weak, so the helper does not keep the fragment from being collected.
     */
    private final WeakReference<BookBrowserFragment> mFragmentRef;
    /**
     * -1 until setPageInfo is first called.
     */
    private int mPageIndex = -1;
    private int mProgress;
    private boolean mAdShowing;
    private int mBottomMargin;
    private boolean mFloatTaskShown;
    private boolean mTaskDone;
    private boolean mExitIntercepted;

    public BookHelper(BookBrowserFragment fragment) {
        mFragmentRef = new WeakReference<>(fragment);
    }

    /** True when something must run before the reader may exit (e.g. a pending exit dialog). */
    public boolean interceptExit() {
        // Only reports the flag; it stays set until setExitIntercepted(false).
        return mExitIntercepted;
    }

    public void setExitIntercepted(boolean intercepted) {
        mExitIntercepted = intercepted;
    }

    /** Whether the reading task of this session is done, so no exit retention popup is needed. */
    public boolean isTaskDone() {
        return mTaskDone;
    }

    public void setTaskDone(boolean done) {
        mTaskDone = done;
    }

    public void updateBottomMargin(int bottomMargin) {
        mBottomMargin = bottomMargin;
    }

    public int getBottomMargin() {
        return mBottomMargin;
    }

    public void setAdShowing(boolean showing) {
        mAdShowing = showing;
    }

    public boolean isAdShowing() {
        return mAdShowing;
    }

    public void setPageInfo(int pageIndex, int progress) {
        mPageIndex = pageIndex;
        mProgress = progress;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getProgress() {
        return mProgress;
    }

    public boolean isFloatTaskShown() {
        return mFloatTaskShown;
    }

    public void setFloatTaskShown(boolean shown) {
        mFloatTaskShown = shown;
    }

    /** Re-reads theme colours; the helper keeps none itself, so only the fragment check is done. */
    public void refreshTheme() {
        BookBrowserFragment fragment = mFragmentRef.get();
        if (fragment == null) {
            return;
        }
    }

    public void release() {
        // Only the fragment reference and the ad and float-task flags are reset. The page,
        // progress, margin, task-done and exit flags keep their values.
        mFragmentRef.clear();
        mAdShowing = false;
        mFloatTaskShown = false;
    }
}
