/*
 * Runs a RecyclerView banner as a snapping pager that can loop without end. bind stores the view,
 * adds a scroll listener and a PagerSnapHelper, and jumps to initPosition after the next layout
 * pass. The snap helper's current child is the current page. On each scroll-state change in loop
 * mode, a position outside the window from initPosition to initPosition plus the real count is
 * moved back into it without animation. The position modulo the real count then goes to the
 * indicator and the optional BannerPageListener.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.PauseOnScrollListener;

import com.torbedor.iReader.app.DeviceInfor;

public class BannerSnapController {
    /**
     * Set by bind. Until then scrollToPosition returns early and getCurrentPosition returns 0.
     */
    private BannerViewPager viewPager;
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * The first position shown, and the start of the position window that loop mode keeps. It
     * stays 0 unless setInitPosition is called.
     */
    private int initPosition;
    private BannerPageListener pageListener;

    /**
     * 第一次滑动到给定的页面
     */
    private void scrollToInitPosition() {
        // Deferred to the first global layout so the scroll runs against a laid-out RecyclerView
        // rather than an empty one.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除监听，防止多次调用
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewPager.scrollToPosition(initPosition);//直接滚动到初始位置
                // The second scroll pins the item to the start edge, because scrollToPosition
                // alone only makes the item visible.
                scrollToPositionWithOffset2(initPosition);
            }
        });
    }

    /**
     * recycle滚动到指定的位置
     *
     * @param position item position
     */
    private void scrollToPositionWithOffset2(int position) {
        if (null == viewPager)
            return;
        // Assumes a LinearLayoutManager or a subclass of it; any other layout manager makes this
        // cast throw ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) viewPager.getLayoutManager();
        //通过将 offset 设置成 0，item 将对齐到 RecyclerView的起始位置
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    private void jumpToPosition(int position) {
        scrollToPosition(position, false);
    }

    private void addPauseScrollListener(@NonNull RecyclerView view, RecyclerView.OnScrollListener onScrollListener) {
        if (view == null) {
            throw new IllegalArgumentException("view 不能为空");
        }
        // If the network type is not 1, 2 or 3 this stays null and the given listener is added to
        // the RecyclerView directly.
        PauseOnScrollListener pauseOnScrollListener = null;
        //根据网络类型选择暂停策略
        int networkType = DeviceInfor.getNetType(APP.getAppContext());
        if (networkType == 3) {
            pauseOnScrollListener = new PauseOnScrollListener(false, false, onScrollListener);
        } else if (networkType == 2) {
            pauseOnScrollListener = new PauseOnScrollListener(false, true, onScrollListener);
        } else if (networkType == 1) {
            pauseOnScrollListener = new PauseOnScrollListener(true, true, onScrollListener);
        }
        view.addOnScrollListener(pauseOnScrollListener != null ? pauseOnScrollListener : onScrollListener);
    }

    public void bind(BannerViewPager viewPager, final BannerIndicatorView indicatorView) {
        if (viewPager == null) {
            return;
        }
        // Stored first because scrollToInitPosition, getCurrentPosition and scrollToPosition, all
        // used below, read this field.
        this.viewPager = viewPager;

        //状态改变的监听
        addPauseScrollListener(viewPager, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //实现无限Banner的关键
                int currentPosition = getCurrentPosition();
                BaseBannerPageAdapter adapter = (BaseBannerPageAdapter) viewPager.getAdapter();
                int count = adapter.getRealCount();
                if (adapter.isLoop()) {
                    if (currentPosition < initPosition) {//往最左端滑动
                        // Example with initPosition 1000 and count 5: position 999 gives 1000 +
                        // 1999 % 5 = 1004 here, then 1000 + 1004 % 5 = 1004 below. The pager jumps
                        // to 1004, which has the same index 4 as 999.
                        currentPosition = initPosition + (initPosition + currentPosition) % count;
                        currentPosition = initPosition + currentPosition % count;
                        jumpToPosition(currentPosition);
                    } else if (currentPosition >= initPosition + count) {//往最右端滑动
                        // Example with initPosition 1000 and count 5: position 1005 maps to 1000 +
                        // 1005 % 5 = 1000, and both give index 0 at the indicator.
                        currentPosition = initPosition + currentPosition % count;
                        jumpToPosition(currentPosition);
                    }
                }
                indicatorView.setCurrentIndex(currentPosition % count);
                if (pageListener != null) {
                    pageListener.onScrollStateChanged(recyclerView, newState);
                    if (count > 0) {
                        pageListener.onPageSelected(currentPosition % count);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pageListener != null) {
                    pageListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });

        //滚动到正确的位置
        scrollToInitPosition();
        //没有这个，滚动不会贴边
        snapHelper.attachToRecyclerView(viewPager);
    }


    /**
     * Returns the adapter position of the child that the snap helper would settle on. It returns 0
     * when there is no such child, or when viewPager or its layout manager is null; that
     * NullPointerException is caught and printed.
     */
    public int getCurrentPosition() {
        try {
            RecyclerView.LayoutManager layoutManager = viewPager.getLayoutManager();
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView != null) {
                return layoutManager.getPosition(snapView);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取真实的显示的position
     */
    public int getRealPosition() {
        // Maps the raw position to a page index. For example, position 1007 with 5 real pages
        // gives 2.
        BaseBannerPageAdapter adapter = (BaseBannerPageAdapter) viewPager.getAdapter();
        if (adapter != null) {
            int size = adapter.getRealCount();
            return getCurrentPosition() % size;
        }
        return 0;
    }


    public void scrollToPosition(int position, boolean needAnim) {
        if (viewPager == null) {
            return;
        }
        if (needAnim) {//需要动画
            viewPager.smoothScrollToPosition(position);
        } else {
            scrollToPositionWithOffset2(position);
        }
    }


    /**
     * Must be set before bind's first layout pass for the initial jump to use it. It also moves
     * the loop window used on every later scroll.
     */
    public void setInitPosition(int position) {
        this.initPosition = position;
    }

    public void setPageListener(BannerPageListener pageListener) {
        this.pageListener = pageListener;
    }
}
