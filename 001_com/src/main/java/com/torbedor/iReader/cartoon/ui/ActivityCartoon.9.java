package com.torbedor.iReader.cartoon.ui;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;

import danmu.CartoonPageController;

import java.lang.ref.WeakReference;

public class ActivityCartoon extends CartoonBaseActivity
        implements AdInitializer, CartoonSaleView.SaleListener, IAccountChangeCallback {
    CartoonReader book;

    private ScrollObservable changeNotifier = new ScrollObservable();


    /**
     * Holds the activity weakly, so a pending page callback does not keep a finished activity
     * alive; each handler returns once the activity has been collected.
     */
    private static class PageViewCallback implements CartoonPageView.CartoonPageViewListener {

        private WeakReference<ActivityCartoon> activityRef;

        public PageViewCallback(ActivityCartoon activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onChapterClick(CartoonPaintHead.Page page) {
            // -1 means no network connection
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }

            // The no-network toast is shown before this check, so it still appears even if the
            // activity is already gone.
            ActivityCartoon activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Cancels the loader's current work before loading the clicked page, so the older
            // request cannot finish after the new one.
            activity.book.loader.cancel();
            activity.book.loadPage(page, 11);

        }

        @Override
        public void onPageClick(int pageIndex) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }

            ActivityCartoon activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requestPaintDownload(pageIndex, 11);

        }

    }

    private class PageChangeListener implements CartoonViewPager.CartoonPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // States 0 and 1 notify observers with true and state 2 with false; any other value
            // notifies nobody but is still passed to adTimer.
            switch (arg0) {
                case 0:
                case 1:
                    changeNotifier.notifyObservers(true);
                    break;
                case 2:
                    changeNotifier.notifyObservers(false);
                    break;
            }
            adTimer.setMode(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            CartoonPaintHead.Page page = pagerAdapter.get(position);
            if (page == null) {
                return;
            }

            if (page.paintHead != null) {
                book.setPosition(page.paintHead.mChapID, page.pageIndex);
                updatePageInfo(page);
                updateOfflineTip();
            }

            // Placeholder pages before the first / after the last loaded chapter
            if (page.pageIndex == Integer.MIN_VALUE) {
                // A MIN_VALUE page sits before the first loaded chapter, so reaching it asks for
                // the chapter one below the first id, e.g. first id 12 requests 11.
                requestPaintDownload(pagerAdapter.getFirstChapterId() - 1, 11);

            } else if (page.pageIndex == Integer.MAX_VALUE) {
                // A MAX_VALUE page sits after the last loaded chapter, so reaching it asks for the
                // chapter one above the last id, e.g. last id 12 requests 13.
                requestPaintDownload(pagerAdapter.getLastChapterId() + 1, 11);
            }

        }


    }

    private class ListScrollListener implements CartoonListView.OnScrollListener {
        @Override
        public void onScroll(AdapterView absListView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            int pos;
            RelativeLayout pageView = (CartoonPageView) absListView
                    .getChildAt(0);
            // When the top child's bottom edge is above half the list height, most of the screen
            // shows the next item, e.g. height 1000 and bottom 400 picks firstVisibleItem + 1.
            if (pageView != null
                    && pageView.getBottom() < absListView.getHeight() / 2) {
                pos = firstVisibleItem + 1;
            } else {
                pos = firstVisibleItem;
            }

            CartoonPaintHead.Page reqPage = (CartoonPaintHead.Page) listAdapter.getItem(pos);

            // Items two places above the first visible one are off screen, so their danmu data is
            // released; the guard checks firstVisibleItem - 2 while the fetch uses pos - 2.
            int prevInvisiblePage = firstVisibleItem - 2;

            if (prevInvisiblePage >= 0
                    && listAdapter.getItem(prevInvisiblePage) != null) {
                CartoonPaintHead.Page page = (CartoonPaintHead.Page) listAdapter
                        .getItem(pos - 2);
                if (page != null) {
                    page.recycleDanmuInfo();
                }

            }

            // The position is stored only when the chapter or page index changed, so small scrolls
            // within one page do not repeat updatePageInfo.
            if (reqPage != null && reqPage.paintHead != null
                    && (book.chapterId != reqPage.paintHead.mChapID
                    || book.pageIndex != reqPage.pageIndex)) {
                book.setPosition(reqPage.paintHead.mChapID,
                        reqPage.pageIndex);
                updatePageInfo(reqPage);

            }

            if (adTimer.getMode() == 0) {
                adTimer.setMode(-1);
            }

        }

        @Override
        public void onScrollStateChanged(AdapterView absListView, int scrollState) {
            // Stores the raw scroll state in pendingGoldCount.
            pendingGoldCount = scrollState;

            adTimer.setMode(scrollState);

            switch (scrollState) {
                case 0:

                    // During auto order an idle list skips the idle-state work below, including
                    // the chapter preloading.
                    if (isAutoOrder) {
                        return;
                    }

                    changeNotifier.notifyObservers(true);

                    final int start = listView.getFirstVisiblePosition();
                    int visibleCnt = listView.getChildCount();
                    int totalCnt = listAdapter.getCount();
                    final int end = start + visibleCnt - 1;
                    int pageNum = book.getCurrentChapter();

                    updateOfflineTip();

                    // Both ends of the visible range must be valid adapter indexes, e.g. start 3
                    // and 4 children give end 6, which needs a count of at least 7.
                    if (start >= 0 && start < totalCnt && end >= 0
                            && end < totalCnt) {
                        CartoonPaintHead.Page startPage = (CartoonPaintHead.Page) listAdapter
                                .getItem(start);
                        CartoonPaintHead.Page endPage = (CartoonPaintHead.Page) listAdapter
                                .getItem(end);
                        if (startPage != null && endPage != null) {

                            adTimer.updateVisiblePages(visibleCnt);

                            int pos;
                            RelativeLayout pageView = (CartoonPageView) absListView
                                    .getChildAt(0);
                            if (pageView != null
                                    && pageView.getBottom() < absListView.getHeight() / 2) {
                                pos = start + 1;
                            } else {
                                pos = start;
                            }

                            CartoonPaintHead.Page reqPage = (CartoonPaintHead.Page) listAdapter
                                    .getItem(pos);

                            if (reqPage != null && reqPage.paintHead != null) {
                                updatePageInfo(reqPage);
                                book.setPosition(reqPage.paintHead.mChapID,
                                        reqPage.pageIndex);
                            }
                            // Preloading is allowed only when startPage has no paint head or its
                            // pageIndex equals the chapter's page size.
                            boolean canDown = startPage == null
                                    || startPage.paintHead == null
                                    || startPage.paintHead.getPageSize() == startPage.pageIndex;
                            // The neighbouring chapter is worked out from the book's current
                            // chapter, not from the adapter's first or last chapter id as in the
                            // pager.
                            if (startPage.pageIndex == Integer.MIN_VALUE
                                    && canDown) {
                                requestPaintDownload(pageNum - 1, 11);
                            } else if (endPage.pageIndex == Integer.MAX_VALUE
                                    && canDown) {
                                if (absListView.getChildCount() > 0) {
                                    pageView = (CartoonPageView) absListView
                                            .getChildAt(absListView
                                                    .getChildCount() - 1);
                                    // The next chapter is requested only when the last child's top
                                    // edge is inside the list, so the trailing placeholder is
                                    // actually on screen.
                                    if (pageView != null
                                            && pageView.getTop() < absListView
                                            .getHeight()) {
                                        requestPaintDownload(pageNum + 1, 11);
                                    }
                                } else {
                                    // With no children to measure, the next chapter is requested
                                    // without the visibility check.
                                    requestPaintDownload(pageNum + 1, 11);
                                }
                            }
                        }
                    }

                    break;
                case 1:
                    changeNotifier.notifyObservers(true);

                    break;

                case 2:
                    changeNotifier.notifyObservers(false);
                    break;

            }

        }
    }


    private CartoonListView listView;
    private CartoonPageView pageView;
    private ChapterPageAdapter listAdapter;
    private FrameLayout bottomLayout2;

    private int pendingGoldCount;

    private CartoonPageController adTimer;
    private CartoonPagerAdaper pagerAdapter;

    private boolean isAutoOrder = false;

}
