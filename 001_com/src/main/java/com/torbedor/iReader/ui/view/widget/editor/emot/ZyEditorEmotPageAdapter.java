/*
 * ViewPager adapter that splits every emoji pack into pages up front and keeps all page views for
 * the adapter's lifetime. The constructor calls rebuildPages, which runs createPagesForPack for
 * each pack, appends the pages to one flat list and records each pack's page count.
 * getFirstPageIndex and getPackIndexForPage convert between a pack index and a flat page index
 * using those counts, and recycleViews releases every cached page.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

/** 表情页展示的适配器，适配器会有每个表情页面的缓存 */
public class ZyEditorEmotPageAdapter extends PagerAdapter {

    private Context context;
    private List<EmotPackInfo> packs;
    /**
     * Has one entry per pack that produced pages; a pack with no stickers adds none, so indices
     * here can differ from indices into packs.
     */
    private List<Integer> pageCounts; // 保存每个表情包对应的分页数量
    private List<EmotPageView> pageViews; // 保存每一个页面
    private boolean autoRowLayout;
    private boolean autoColLayout;

    public ZyEditorEmotPageAdapter(Context context, List<EmotPackInfo> packs, boolean autoRowLayout,
        boolean autoColLayout) {
        this.context = context;
        this.packs = packs;
        this.autoRowLayout = autoRowLayout;
        this.autoColLayout = autoColLayout;
        rebuildPages();
    }

    /** 为表情包创建分页 */
    private static List<EmotPageView> createPagesForPack(Context context, EmotPackInfo emotPackInfo,
        boolean autoRowLayout, boolean autoColLayout) {
        // Returns null rather than an empty list for a missing context, pack or sticker list;
        // rebuildPages skips such packs.
        if (context == null || emotPackInfo == null) {
            return null;
        }
        List<EmotInfo> stickerInfo = emotPackInfo.sticker_info;
        if (stickerInfo == null || stickerInfo.size() == 0) {
            return null;
        }
        List<EmotPageView> dataList = new ArrayList<>(); // 创建的分页数列
        int actualRow = 0;
        int actualCol = 0;
        // For type 0, pages are cut where the stickers' own row field changes, once every
        // actualRow row changes.
        if (emotPackInfo.type == 0) { // 只需要确定行数
            actualRow = EmotGridCalculator.calculateRow(emotPackInfo, autoRowLayout);
            if (actualRow <= 0) {
                // A non-positive result from the calculator falls back to 5 rows per page.
                actualRow = 5; // 容错场景
            }
            // Written back onto the pack, so the pack object keeps the row count used here.
            emotPackInfo.row = actualRow;
            int listSize = emotPackInfo.sticker_info.size();
            int pageEmotBeginPosition = 0; // 分页开始的位置，初始化为0
            int validRowBreakCount = 0; // 换行的位置
            int i = 1;
            for (; i < listSize; i++) {
                // Example with actualRow 2 and sticker rows 0,0,1,1,2,2,3: the changes at i=2 and
                // i=4 close page [0,4), the change at i=6 counts only 1, and the loop ends with
                // index 4 still open.
                if (emotPackInfo.sticker_info.get(i).row != emotPackInfo.sticker_info.get(i - 1).row) {
                    validRowBreakCount++;
                    if (emotPackInfo.row == validRowBreakCount) { // 找到了列表中第actualRow换行的位置
                        // 拼分页数据，前表情为 pageEmotBeginPosition，后表情为 i
                        dataList.add(new EmotPageView(context, emotPackInfo, pageEmotBeginPosition, i));
                        pageEmotBeginPosition = i;
                        validRowBreakCount = 0; // 重置为0，再计算
                    }
                }
            }
            // 处理最后一页
            if ((i == 1 || i == listSize) && pageEmotBeginPosition < listSize) {
                dataList.add(new EmotPageView(context, emotPackInfo, pageEmotBeginPosition, listSize));
            }
        } else { // 需要确定行和列
            // Clamped to at least 1, so displayCount below cannot be zero when the calculator
            // returns nothing positive.
            if (emotPackInfo.row < 1) {
                emotPackInfo.row = 1;
            }
            if (emotPackInfo.col < 1) {
                emotPackInfo.col = 1;
            }
            actualRow = EmotGridCalculator.calculateRow(emotPackInfo, autoRowLayout);
            if (actualRow > 0) {
                emotPackInfo.row = actualRow;
            }
            actualCol = EmotGridCalculator.calculateCol(emotPackInfo, autoColLayout);
            if (actualCol > 0) {
                emotPackInfo.col = actualCol;
            }
            int displayCount = emotPackInfo.row * emotPackInfo.col; // 每页最多能放几个表情
            // Ceiling division. For example, 23 stickers at 2 rows by 4 columns give displayCount
            // 8 and pageCount 3: pages [0,8), [8,16) and [16,23), the last one running to the end
            // of the list.
            int pageCount =
                emotPackInfo.sticker_info.size() / displayCount + (emotPackInfo.sticker_info.size() % displayCount > 0
                    ? 1 : 0);
            for (int i = 0; i < pageCount; i++) {
                int endIndex = i == pageCount - 1 ? emotPackInfo.sticker_info.size() : (i + 1) * displayCount;
                dataList.add(new EmotPageView(context, emotPackInfo, i * displayCount, endIndex));
            }
        }
        return dataList;
    }

    /**
     * Replaces both lists with fresh ones, so after a null or empty pack list getCount returns 0.
     */
    private void rebuildPages() {
        pageViews = new ArrayList<>();
        pageCounts = new ArrayList<>();
        if (packs == null || packs.size() <= 0) {
            return;
        }
        for (EmotPackInfo emotPackInfo : packs) {
            // 为单个表情包创建分页列表
            List<EmotPageView> list = createPagesForPack(context, emotPackInfo, autoRowLayout, autoColLayout);
            if (list != null && list.size() > 0) {
                pageViews.addAll(list);
                pageCounts.add(list.size());
            }
        }
    }

    public List<Integer> getPageCounts() {
        return pageCounts;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the page stays cached in pageViews for reuse.
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // initView runs each time the pager shows the page, including when it comes back after
        // destroyItem.
        pageViews.get(position).initView();
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    /**
     * 根据表情包的index返回对应表情包第一页在pageViews数组中的idnex
     *
     * @param packIndex
     * @return
     */
    public int getFirstPageIndex(int packIndex) {
        // packIndex是有范围的，不应该小于0或者大于packs的size
        int firstPageIndex = 0; // 初始化为0，异常情况下，值为0是合理的
        if (pageCounts == null || packIndex < 0 || pageCounts.size() <= packIndex) {
            return firstPageIndex;
        }
        for (int i = 0; i < packIndex; i++) {
            // Sums the page counts of all earlier packs. For example, counts [3,1,2] with
            // packIndex 2 give 4; an out-of-range index gives 0.
            firstPageIndex += pageCounts.get(i);
        }
        return firstPageIndex;
    }

    /**
     * 根据页面的index返回对应pack的index
     *
     * @param pageIndex
     * @return
     */
    public int getPackIndexForPage(int pageIndex) {
        int packIndex = 0; // 初始化为0，异常情况下，值为0是合理的
        if (pageViews == null || pageIndex < 0 || pageViews.size() <= pageIndex) {
            return packIndex;
        }
        int packCount = pageCounts.size();
        int firstPageIndex = 0;
        // Example with counts [3,1,2]: pageIndex 3 is not below 3 but is below 4, so pack 1 is
        // returned.
        for (int i = 0; i < packCount; i++) {
            firstPageIndex += pageCounts.get(i); // 累加到第i个包末尾的页数
            if (pageIndex < firstPageIndex) { // 如果比累加值小，说明该页属于第i个包
                return i;
            }
        }
        return packIndex;
    }

    public void recycleViews() {
        if (pageViews != null && pageViews.size() > 0) {
            for (EmotPageView view : pageViews) {
                // Calls recycle on every cached page, whether or not it is currently attached to
                // the pager.
                view.recycle();
            }
        }
    }
}
