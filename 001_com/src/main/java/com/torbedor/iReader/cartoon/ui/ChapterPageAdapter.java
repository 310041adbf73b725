/*
 * Backs a scrolling list of cartoon pages that can be framed by a head placeholder (pageIndex
 * Integer.MIN_VALUE) and a tail placeholder (Integer.MAX_VALUE). resetWithSentinels must run
 * before appendData or prependData, because both do nothing on an empty list and insert new pages
 * inside the placeholders. getView renders each placeholder as a full-width view for the chapter
 * before the first loaded one or after the last one. For real pages it sizes the view, binds the
 * page and queues it on the CartoonReader.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cartoon.CartoonPaintHead.Page;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonPageView.CartoonPageViewListener;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 漫画页列表的适配器，item = Page，首尾可带占位项
 */
public class ChapterPageAdapter extends BaseAdapter implements PageDataSource {
    private Context context;
    private List<Page> items;
    private CartoonReader loader;
    private CartoonPageViewListener pageListener;
    /**
     * When set, each newly created page view is added as an observer; recycled views keep their
     * earlier registration and are not added again.
     */
    private Observable observable;
    /**
     * Placeholder pages with no paint head; their extreme pageIndex values are how every lookup
     * here recognises them.
     */
    private Page headItem;
    private Page tailItem;

    public ChapterPageAdapter(Context context, CartoonReader loader, CartoonPageViewListener pageListener) {
        this.context = context;
        this.loader = loader;
        this.pageListener = pageListener;
        items = new ArrayList<Page>();
        headItem = new Page(null);
        headItem.pageIndex = Integer.MIN_VALUE;
        tailItem = new Page(null);
        tailItem.pageIndex = Integer.MAX_VALUE;
    }

    @Override
    public void clearData() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    public void appendData(List<Page> pages) {
        // An empty list means resetWithSentinels has not run yet, so the pages are silently
        // dropped.
        if (pages == null || items == null || items.size() <= 0) return;
        Page page = items.get(items.size() - 1);
        if (page.pageIndex == Integer.MAX_VALUE) {
            // Inserting at size-1 keeps the tail placeholder last, e.g. [head, A, tail] plus [B]
            // gives [head, A, B, tail].
            items.addAll(items.size() - 1, pages);
        } else {
            items.addAll(pages);
        }
    }

    @Override
    public void prependData(List<Page> pages) {
        if (pages == null || items == null || items.size() <= 0) return;
        Page page = items.get(0);
        if (page.pageIndex == Integer.MIN_VALUE) {
            // Inserting at index 1 keeps the head placeholder first, e.g. [head, A, tail] plus [Z]
            // gives [head, Z, A, tail].
            items.addAll(1, pages);
        } else {
            items.addAll(0, pages);
        }
    }

    @Override
    public void resetWithSentinels() {
        if (items == null) {
            items = new ArrayList<Page>();
        }
        items.clear();
        items.add(headItem);
        items.add(tailItem);
    }

    public void setLoader(CartoonReader loader) {
        this.loader = loader;
    }

    public void setObservable(Observable observable) {
        this.observable = observable;
    }

    @Override
    public void setData(List<Page> items) {
        if (items == null) {
            return;
        }
        // Keeps the caller's list reference rather than copying it, so later appends and removals
        // change that list too.
        this.items = items;
    }

    @Override
    public int findPosition(int chapterId, int pageIndex) {
        if (items == null || items.size() <= 0) {
            return -1;
        }

        int size = items.size();
        int chapterID = -1;
        for (int i = 0; i < size; i++) {
            Page page = items.get(i);
            if (page.pageIndex != pageIndex) continue;
            if (page.paintHead == null) continue;
            chapterID = page.paintHead.mChapID;
            if (chapterID == chapterId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void removeTailSentinel() {
        if (items == null || items.size() <= 0) return;
        Page page = items.get(items.size() - 1);
        if (page.pageIndex == Integer.MAX_VALUE) items.remove(items.size() - 1);
    }

    @Override
    public void removeHeadSentinel() {
        if (items == null || items.size() <= 0) return;
        Page page = items.get(0);
        if (page.pageIndex == Integer.MIN_VALUE) items.remove(0);
    }

    @Override
    public int getFirstChapterId() {
        if (items == null || items.size() <= 0) return -1;
        Page page = items.get(0);
        // Steps past the head placeholder; with only [head, tail] the next item is the tail, so
        // the result is -1.
        if (page.pageIndex == Integer.MIN_VALUE && items.size() > 1) {
            page = items.get(1);
        }
        if (page.pageIndex == Integer.MIN_VALUE || page.pageIndex == Integer.MAX_VALUE) return -1;
        if (page.paintHead != null) {
            return page.paintHead.mChapID;
        }
        return -1;
    }

    @Override
    public int getLastChapterId() {
        if (items == null || items.size() <= 0) return -1;
        Page page = items.get(items.size() - 1);
        // Mirrors getFirstChapterId from the end: it steps back past the tail placeholder and
        // returns -1 if only a placeholder remains.
        if (page.pageIndex == Integer.MAX_VALUE && items.size() > 1) {
            page = items.get(items.size() - 2);
        }
        if (page.pageIndex == Integer.MIN_VALUE || page.pageIndex == Integer.MAX_VALUE) return -1;
        if (page.paintHead != null) {
            return page.paintHead.mChapID;
        }
        return -1;
    }

    @Override
    public Page get(int index) {
        int size = getSize();
        if (index >= 0 && index < size) {
            return items.get(index);
        }

        return null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public List<Page> getData() {
        return items;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getCount()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getSize() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LOG.I("GZGZ_Cartoon", "getView position =" + position);
        CartoonPageView pageView = null;
        // A new view gets the listener, starts inactive and is registered with the observable only
        // here, once per created view.
        if (convertView == null) {
            pageView = new CartoonPageView(context);
            pageView.setPageListener(pageListener);
            pageView.setActive(false);
            if (observable != null) {
                observable.addObserver(pageView);
            }
        } else {
            pageView = (CartoonPageView) convertView;
        }

        Page page = items.get(position);
        ViewGroup.LayoutParams lp = pageView.getLayoutParams();
        if (lp == null) {
            lp = new AbsListView.LayoutParams(
                    android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                    android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
            pageView.setLayoutParams(lp);
        }

        pageView.setTag(R.id.tag_key, page);

        // With chapter 5 loaded, the head placeholder asks for chapter 4; with no real pages,
        // getFirstChapterId is -1, so it asks for -2.
        if (page.pageIndex == Integer.MIN_VALUE) {
            LOG.I("GZGZ_Cartoon", "getView getFirstChapterId() =" + getFirstChapterId());
            // 首部占位项，显示上一话
            pageView.setChapterId(getFirstChapterId() - 1);
            lp.width = DeviceInfor.DisplayWidth(context);
            lp.height = DeviceInfor.DisplayHeight(context);
        } else if (page.pageIndex == Integer.MAX_VALUE) {
            LOG.I("GZGZ_Cartoon", "getView getLastChapterId() =" + getLastChapterId());
            // 尾部占位项，显示下一话，高度取父组件的高度
            pageView.setChapterId(getLastChapterId() + 1);
            lp.width = DeviceInfor.DisplayWidth(context);
            if (parent != null) {
                lp.height = parent.getHeight();
            } else {
                // 如果parent为空，则按屏幕高度设置
                lp.height = DeviceInfor.DisplayHeight(context);
            }
        } else {
            lp.width = page.width;
            lp.height = page.height;
            boolean pad = false;
            // The first page of a chapter, unless it sits at the top of the list, gets 8dp of
            // extra height, and bindPage is told to pad it, leaving a gap between chapters.
            if (page.pageIndex == 1 && position != 0) {
                lp.height += Util.dipToPixel2(context, 8);
                pad = true;
            }
            pageView.bindPage(page, pad);
            // The page is queued on the loader each time this row is bound, including when a
            // recycled view is rebound.
            loader.enqueuePage(page, 11);
            pageView.getImageView().setRenderer(page.getDanmuInfo());
        }
        return pageView;
    }

}
