/*
 * Backs a ViewPager of cartoon pages whose list can be bracketed by a head and a tail sentinel
 * page. A sentinel slot shows a loading view for the chapter before the first or after the last
 * loaded one. A real page is bound to a reused or new CartoonPageView and queued on the
 * CartoonReader. prependData and appendData insert inside the sentinels but ignore an empty list,
 * so resetWithSentinels or setData must come first. setPrimaryItem records the shown view and
 * position that updateDanmu checks.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

public class CartoonPagerAdaper extends PagerAdapter implements PageDataSource {

    private Context context;
    /**
     * Views taken off by destroyItem; push and poll both use the head, so the most recently
     * removed view is reused first.
     */
    private LinkedList<View> recycledViews = new LinkedList<View>();
    private CartoonReader pageLoader;
    private List<CartoonPaintHead.Page> items;
    private CartoonPageView.CartoonPageViewListener pageListener;
    /**
     * Only views created after setObserver is called are added to it.
     */
    private Observable observer;
    private CartoonPageView primaryView;
    private int currentPosition;

    private CartoonPaintHead.Page headSentinel;
    private CartoonPaintHead.Page tailSentinel;

    public CartoonPagerAdaper(Context context, CartoonReader pageLoader, CartoonPageView.CartoonPageViewListener listener) {
        this.context = context;
        this.pageListener = listener;
        this.pageLoader = pageLoader;
        items = new ArrayList<CartoonPaintHead.Page>();
        // Both sentinels are built once and reused by every resetWithSentinels call.
        headSentinel = new CartoonPaintHead.Page(null);
        headSentinel.pageIndex = HEAD_SENTINEL_POS;
        tailSentinel = new CartoonPaintHead.Page(null);
        tailSentinel.pageIndex = TAIL_SENTINEL_POS;
    }

    @Override
    public void appendData(List<CartoonPaintHead.Page> data) {
        // Does nothing on a null or empty list, so data arriving before resetWithSentinels or
        // setData is dropped.
        if (data != null && items != null && items.size() > 0) {
            if (items.get(items.size() - 1).pageIndex == TAIL_SENTINEL_POS) {
                // Inserting before the tail keeps it last: [H, p1, T] plus [p2, p3] becomes [H,
                // p1, p2, p3, T].
                items.addAll(items.size() - 1, data);
            } else {
                items.addAll(data);
            }
        }
    }

    @Override
    public void prependData(List<CartoonPaintHead.Page> data) {
        if (data != null && items != null && items.size() > 0) {
            if (items.get(0).pageIndex == HEAD_SENTINEL_POS) {
                // Index 1 keeps the head sentinel first.
                items.addAll(1, data);
            } else {
                items.addAll(0, data);
            }
        }
    }

    @Override
    public void resetWithSentinels() {
        if (items == null) {
            items = new ArrayList<CartoonPaintHead.Page>();
        }
        items.clear();

        items.add(headSentinel);
        items.add(tailSentinel);
    }

    @Override
    public void clearData() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    /**
     * Points the image view's renderer at the page's danmu info, then refreshes that info with the
     * reader's danmu on or off setting.
     */
    public void bindPageView(CartoonPaintHead.Page page, CartoonPageView view) {
        if (page != null && view != null) {
            ZoomImageView imageView = view.getImageView();
            imageView.setRenderer(page.getDanmuInfo());
            page.refreshDanmuInfo(ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened());
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Skips the danmu recycle when the list has shrunk to or below this position.
        if (getCount() > position && items.get(position) != null) {
            items.get(position).recycleDanmuInfo();
        }
        if (view instanceof CartoonPageView) {
            ((CartoonPageView) view).recycle();
        }
        container.removeView(view);
        // Kept for instantiateItem to reuse.
        recycledViews.push(view);
    }

    @Override
    public void setData(List<CartoonPaintHead.Page> data) {
        if (data == null) {
            return;
        }
        // The caller's list is adopted, so later append, prepend and sentinel changes modify that
        // same list.
        items = data;
    }

    /**
     * 找页码的位置
     */
    @Override
    public int findPosition(int chapterId, int pageIndex) {
        // Linear scan returning the first page matching both page index and chapter id, or -1;
        // pages with a null paint head never match.
        if (items != null && items.size() > 0) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                CartoonPaintHead.Page page = items.get(i);
                if (page.pageIndex == pageIndex) {
                    if (page.paintHead != null && page.paintHead.mChapID == chapterId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getFirstChapterId() {
        if (items != null && items.size() > 0) {
            CartoonPaintHead.Page page = items.get(0);
            // Skips a leading head sentinel; for [H, T] the page becomes T, is rejected below, and
            // -1 is returned.
            if (page.pageIndex == HEAD_SENTINEL_POS && items.size() > 1) {
                page = items.get(1);
            }
            if (page.pageIndex != HEAD_SENTINEL_POS && page.pageIndex != TAIL_SENTINEL_POS) {
                if (page.paintHead != null) {
                    return page.paintHead.mChapID;
                }
            }
        }
        return -1;
    }

    @Override
    public CartoonPaintHead.Page get(int position) {
        int size = getSize();
        if (position >= 0 && position < size) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public List<CartoonPaintHead.Page> getData() {
        return items;
    }

    @Override
    public int getSize() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null on an empty pool; only then is a view made and wired to the listener and
        // observer, while reused views keep their earlier wiring.
        CartoonPageView view = (CartoonPageView) recycledViews.poll();
        if (view == null) {
            view = new CartoonPageView(context);
            view.setPageListener(pageListener);
            if (observer != null) {
                observer.addObserver(view);
            }
        }

        CartoonPaintHead.Page page = items.get(position);
        // The tag lets refreshPageView tell which page a view shows.
        view.setTag(R.id.tag_key, page);

        if (page.pageIndex == HEAD_SENTINEL_POS) {
            // With first chapter 5 this loads chapter 4; with no real pages the id is -1, so -2 is
            // passed.
            view.showLoading(getFirstChapterId() - 1);
            container.addView(view);
        } else if (page.pageIndex == TAIL_SENTINEL_POS) {
            // With last chapter 7 this loads chapter 8; with no real pages -1 + 1 gives 0.
            view.showLoading(getLastChapterId() + 1);
            container.addView(view);
        } else {
            view.bindPage(page, false);
            container.addView(view);
            // Added to the container before being queued, then marked non-primary until
            // setPrimaryItem picks it.
            pageLoader.enqueuePage(page, 11);
            view.setPrimary(false);
            bindPageView(page, view);
        }

        return view;
    }


    /**
     * An overload, not PagerAdapter's getItemPosition(Object); it gives POSITION_UNCHANGED for any
     * in-range position.
     */
    public int getItemPosition(int position, Object object) {
        if (position >= 0 && position < getCount()) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    /**
     * When CartoonUtil judges the view's tagged page invalid, rebinds the view to the page now at
     * pos and retags it, and reports whether the old tag was the tail sentinel. pos must be below
     * count - 1, so the last slot is never rebound, and a page without a paint head is not bound.
     */
    public boolean refreshPageView(int pos, Object object) {
        if (object == null) {
            return false;
        }

        CartoonPageView pageView = (CartoonPageView) object;
        CartoonPaintHead.Page page = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
        boolean isLastPage = false;
        if (CartoonUtil.isPageIndexInvalid(page)) {
            int count = getCount();
            if (pos >= 0 && pos < count - 1) {
                CartoonPaintHead.Page newPage = items.get(pos);
                if (newPage != null && newPage.paintHead != null) {
                    pageView.bindPage(newPage, false);
                    pageView.setTag(R.id.tag_key, newPage);
                    pageLoader.enqueuePage(newPage, 11);
                }
            }
            if (page != null && page.pageIndex == TAIL_SENTINEL_POS) {
                isLastPage = true;
            }
        }
        return isLastPage;
    }


    public CartoonPageView getPrimaryView() {
        return primaryView;
    }

    /** Position of the page shown now. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Shows the page's danmu on the page view shown now. */
    public void updateDanmu(CartoonPaintHead.Page page, int position) {
        // Applies only when position matches the one setPrimaryItem last recorded, so danmu for
        // other pages is dropped.
        if (page != null && primaryView != null && position == currentPosition) {
            primaryView.getImageView().setRenderer(page.getDanmuInfo());
        }
    }

    public void setPageLoader(CartoonReader loader) {
        pageLoader = loader;
    }

    /**
     * 刷新
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setObserver(Observable observer) {
        this.observer = observer;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
        CartoonPageView view;
        if (object instanceof CartoonPageView) {
            view = (CartoonPageView) object;
        } else {
            view = null;
        }

        CartoonPageView oldView = primaryView;
        if (view != oldView) {
            if (oldView != null && container.isShown()) {
                primaryView.setPrimary(false);
            }
            if (view != null && container.isShown()) {
                view.setPrimary(true);
            }
            primaryView = view;
        }
    }

    @Override
    public int getLastChapterId() {
        if (items != null && items.size() > 0) {
            CartoonPaintHead.Page page = items.get(items.size() - 1);
            // Skips a trailing tail sentinel, as getFirstChapterId does for the head.
            if (page.pageIndex == TAIL_SENTINEL_POS && items.size() > 1) {
                page = items.get(items.size() - 2);
            }
            if (page.pageIndex != HEAD_SENTINEL_POS && page.pageIndex != TAIL_SENTINEL_POS) {
                if (page.paintHead != null) {
                    return page.paintHead.mChapID;
                }
            }
        }
        return -1;
    }

    @Override
    public void removeTailSentinel() {
        // Removes only a trailing tail sentinel; a list without one is left as is.
        if (items != null && items.size() > 0) {
            if (items.get(items.size() - 1).pageIndex == TAIL_SENTINEL_POS) {
                items.remove(items.size() - 1);
            }
        }
    }

    @Override
    public void removeHeadSentinel() {
        // Removes only a leading head sentinel; a list without one is left as is.
        if (items != null && items.size() > 0) {
            if (items.get(0).pageIndex == HEAD_SENTINEL_POS) {
                items.remove(0);
            }
        }
    }
}
