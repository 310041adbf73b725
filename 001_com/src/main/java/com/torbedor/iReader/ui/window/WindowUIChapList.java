/*
 * A side panel for the reading screen that shows caller-supplied pages (one per tab) in a
 * ViewPager under a ZYTabView strip, with a bottom bar that offers offline chapter caching and
 * shows its download progress. Callers first set tabs, pages, book name and colors through the
 * setters, then call build(), which inflates the layout, links the tab strip and pager both ways,
 * sizes the panel and registers a download progress listener. Selecting a page writes the static
 * gTabIndex, so the next panel opens on the same tab, and updates mCurrentTabIndex, which decides
 * whether the bottom bar is shown. Progress callbacks go through updateChapDownloadProgress, which
 * moves the work onto the UI thread before touching views.
 */
package com.torbedor.iReader.ui.window;

import app.privilege.PrivilegeSwitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.View.box.ZYTabView;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.ebk3.ChapDownloadProgressListener;
import com.torbedor.iReader.core.ebk3.ChapDownloadProgress;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.chap.ChapterBottomListener;
import com.torbedor.iReader.read.ui.chap.ChapterUiUtil;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.setting.ui.RoundFrameLayout;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import app.ixbebex.IxbeBexDownloadTask;
import app.ixbebex.FeeDispatcher;

import java.util.List;

import org.json.JSONObject;

/**
 * State comes in through setters before build(); the public static fields belong to the class, not
 * the instance, so tab and list positions outlive each window.
 */
public class WindowUIChapList extends AbsGestureWindow {

    /**
     * 书籍章节集合对象
     */
    private BaseBook     mChapterSource;
    /**
     * Child 0 is colored as a divider and child 1 is used as the label TextView; its tag holds the
     * code that the click listener turns into an onBottomClick argument.
     */
    public LinearLayout  mBottomLayout;
    private TextView     mTitleView;
    private boolean      mIsVip; // 是否包月

    private ZYTabView    mTabView;
    private IreaderViewPager mViewPager; // ViewPager Root
    /**
     * Tab labels handed to ZYTabView.buildTab; clicking tab i moves the pager to page i, so this
     * order has to match mPagers.
     */
    private int[]  mTabs;
    private List<View> mPagers;
    /**
     * 章节进度监听 目录更新用
     */
    private InvalidateChapCacheProgress mProgressListener;
    /**
     * 底部点击监听
     */
    private ChapterBottomListener       mBottomClickListener;
    /**
     * Icon drawn left of the bottom label; setCacheDrawable replaces it unless given 0.
     */
    private int                         mCacheDrawable       = R.drawable.cache_vip;
    private ImageView mArrowView;
    /**
     * updateChapDownloadProgress compares mCurrentTabIndex with this value, while
     * refreshBottomLayout compares with a literal 0, so both agree only while this stays 0.
     */
    public static int CHAPTER_INDEX = 0;
    /**
     * build() opens the pager on this index and onPageSelected writes it back.
     */
    public static int gTabIndex = 0;
    // 笔记选中位置
    public static int gNotesLastIndex = 0;
    public static int gNotesLastOffset = 0;
    // 书签选中位置
    public static int gMarkLastIndex = 0;
    public static int gMarkLastOffset = 0;

    // 进入该窗口，是否从阅读页面进入
    private boolean mIsFromReadPage;
    // 加书架来源  true：阅读页书目页加书架  false：详情页加书架
    private boolean mIsAddShelfFromPage;
    private String mBookName;
    /**
     * A value of 0 or less makes build() fall back to the display's pixel size.
     */
    private int mPreferredWidth;
    private int mPreferredHeight;
    /**
     * Example: a 1080x2340 portrait panel gets 1080 * 0.8875 = 958 px; landscape 2340x1080 gets
     * 2340 * 0.618 = 1446 px.
     */
    private static final float PORTRAIT_WIDTH_RATIO = 0.8875F;
    private static final float LANDSCAPE_WIDTH_RATIO = 0.618F;
    private ViewGroup mBackgroundView;
    private PagerAdapter mPagerAdapter;
    // 窗口背景图
    public String  mBGPath;
    public int     mBGColor;
    public int     mFontColor;
    public int     mSecondFontColor;
    public int     mDividerColor;
    public int     mTopBottomLayoutBgColor;

    /**
     * 页面曝光是否已经上报埋点
     */
    private boolean mHasReportedExpose = false;
    /**
     * 当前已选择的Tab索引
     */
    private int     mCurrentTabIndex = -1;


    /**
     * Reports every point as inside this window, whatever its coordinates.
     */
    @Override
    public boolean contains(float x, float y) {
        return true;
    }

    public WindowUIChapList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowUIChapList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * chapterSource must not be null: build() calls getBookItem() on it without a check.
     */
    public WindowUIChapList(Context context, BaseBook chapterSource, int ChapListWidth , int ChapListHeight , boolean isFromReadPage ,boolean isAddShelfFromPage) {
        super(context);
        mChapterSource = chapterSource;
        mPreferredWidth = ChapListWidth;
        mPreferredHeight = ChapListHeight;
        mIsFromReadPage = isFromReadPage;
        mIsAddShelfFromPage = isAddShelfFromPage;
    }

    /**
     * Keeps the given array reference; must be called before build(), which passes it to buildTab.
     */
    public void intTab(int[] tabs) {
        mTabs = tabs;
    }

    /**
     * Reloads the pager's page count and reapplies the bottom bar's colors and visibility.
     */
    public void notifyDataSetChanged() {
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        refreshBottomLayout();
    }

    /**
     * Sets only these three; the second font, divider and top/bottom colors stay as they were, 0
     * if never set.
     */
    public void initShowInfor(int bgColor, int fontColor, String bgPath) {
        mBGColor = bgColor;
        mFontColor = fontColor;
        mBGPath = bgPath;
    }

    /**
     * Derives all five colors from one color key through ChapterUiUtil, so the tab strip, title
     * and bottom bar use a matching set.
     */
    public void initColorInfo(String color) {
        mBGColor = ChapterUiUtil.getBgColor(color);
        mFontColor = ChapterUiUtil.getFontColor(color);
        mSecondFontColor = ChapterUiUtil.getSecondFontColor(color);
        mDividerColor = ChapterUiUtil.getDividerColor(color);
        mTopBottomLayoutBgColor = ChapterUiUtil.getTopBottomBgColor(color);
    }

    @Override
    public void build(int id) {
        // The colors, tabs, pagers and book name must already be set, since they are read here
        // once and not reapplied.
        super.build(id);
        disableFocus();
        enableAnimation();
        ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.pop_read_chap_list2, null);
        // Left padding equals the first safe inset so the panel clears a display cutout on that
        // side.
        root.setPadding(ScreenUtil.getSafeInsets()[0],0,0,0);

        RoundFrameLayout mPopList2 = (RoundFrameLayout) root
                .findViewById(R.id.chap_list_parent);
        mPopList2.setRadius(Util.dipToPixel2(20),10);
        mPopList2.setBackgroundColor(Color.TRANSPARENT);

        mBackgroundView = (ViewGroup) root.findViewById(R.id.chap_list_group);
        mTitleView = (TextView) root.findViewById(R.id.chap_list_title);
        mArrowView = (ImageView) root.findViewById(R.id.Id_chapter_arrow);


        Drawable arrowDrawable  = APP.getResources().getDrawable(R.drawable.icon_read_chap_arrow);
        // Tints the arrow to the font color so it matches the title text.
        DrawableCompat.setTint(DrawableCompat.wrap(arrowDrawable), mFontColor);
        mArrowView.setImageDrawable(arrowDrawable);

        ViewGroup mChapListParent = (ViewGroup) root.findViewById(R.id.Id_read_chap_list_title_layout);
        if (ScreenUtil.isImmersive()) {
            mChapListParent.setPadding(0, ScreenUtil.statusBarHeight, 0, 0);
        }
        mChapListParent.setBackgroundColor(mTopBottomLayoutBgColor);

        // Only books with a positive id get the visible arrow and a header that opens the book
        // detail page.
        if(mChapterSource.getBookItem()!=null && mChapterSource.getBookItem().mBookID > 0){
            mArrowView.setVisibility(VISIBLE);
            mChapListParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks that come within 600 ms of the last one, so a double tap
                    // opens one page.
                    if(Util.inQuickClick(600)){
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("bookid", String.valueOf(mChapterSource.getBookItem().mBookID));
                    bundle.putString("previous_page", "阅读页目录");
                    bundle.putBoolean("argument_is_from_read_page", mIsFromReadPage);
                    bundle.putBoolean("argument_is_add_shelf_from_page", mIsAddShelfFromPage);
                    PageRouter.startPageForResultWithNew(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                }
            });
        }

        // 简繁体转化
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            mBookName = core.convertStrFanJian(mBookName, 1);
        }
        mTitleView.setText(mBookName);
        mTitleView.setTextColor(mFontColor);
        mViewPager = (IreaderViewPager) root.findViewById(R.id.chapViewPager);

        mBottomLayout = (LinearLayout) root.findViewById(R.id.exportNotes);
        // 初始化viewPager
        mPagerAdapter = new CPPagerAdapter();
        mViewPager.setAdapter((CPPagerAdapter) mPagerAdapter);
        mViewPager.setCurrentItem(gTabIndex);
        mCurrentTabIndex = mViewPager.getCurrentItem();
        // Tab
        mTabView = (ZYTabView) root.findViewById(R.id.aliquot_ex);
        mTabView.setTabTextSize(16);
        mTabView.setBackgroundColor(mTopBottomLayoutBgColor);
        mTabView.setUnSelectedTabColor(mSecondFontColor);
        mTabView.setSelectedTabColor(mFontColor);
        mTabView.buildTab(mTabs);
        mTabView.setDivColor(mDividerColor);
        // The tab strip starts on the same index as the pager.
        mTabView.setIndexSelected(gTabIndex);
        mTabView.setSelectDivWith(Util.dipToPixel2(18));
        mTabView.setSelectPaintColor(ReadMenuAdapter.getChapterIndicatorColor());
        // A tab click only moves the pager; selection, the bottom bar and tab reporting then run
        // in mPageChangeListener.
        mTabView.setOnTabClickedListener(new ZYTabView.OnHeadTabClickedListener() {

            @Override
            public void onTabClicked(int index, View view) {
                mViewPager.setCurrentItem(index);
                // Index 1 sends an extra book operation event besides the tab click report.
                if (index == 1) {
                    SensorsDataHelper.trackBookOperation(String.valueOf(mChapterSource.getBookItem().mBookID),"book","目录操作","想法/划线");
                }
                ChapterStatsReporter.reportTabClicked(String.valueOf(mChapterSource.getBookItem().mBookID),index);
            }
        });
        setupBackground();

        mViewPager.setOnPageChangeListener(mPageChangeListener);

        // Falls back to the screen size when no preferred size was given.
        int CHAP_LIST_WIDTH = mPreferredWidth > 0 ? mPreferredWidth : getResources().getDisplayMetrics().widthPixels;
        int height = mPreferredHeight > 0 ? mPreferredHeight : getResources().getDisplayMetrics().heightPixels;

        // 横屏时窗口宽度比例较小
        float FO = (CHAP_LIST_WIDTH > height) ? LANDSCAPE_WIDTH_RATIO : PORTRAIT_WIDTH_RATIO;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(CHAP_LIST_WIDTH * FO), ViewGroup.LayoutParams.MATCH_PARENT);
        addRoot(root, params);
        // Registers the progress listener even when the bottom bar ends up hidden.
        invalidateChapDownloadProgress();
        refreshBottomLayout();
    }


    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the tab indicator along with the swipe offset.
            mTabView.updateSelectDive(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            gTabIndex = position;
            mTabView.setIndexSelected(position);
            // Is true only when the page differs from the last one selected, so the tab report
            // fires once per real change.
            boolean first = (mCurrentTabIndex != position);
            mCurrentTabIndex = position;
            refreshBottomLayout();

            // 目录页面切换埋点上报
            if (first) {
                ChapterStatsReporter.reportTabSelected(String.valueOf(mChapterSource.getBookItem().mBookID), position);
            }
        }
    };

    /**
     * With no path, a rounded shape in mBGColor is used, with a 28 dp radius in two of its four
     * corner arguments; with a path, the bitmap comes from VolleyLoader, and if it returns null
     * the background is left as it was. Any Throwable is printed and swallowed.
     */
    private void setupBackground()  {
        try {
            if (TextUtils.isEmpty(mBGPath)) {
                mBackgroundView.setBackground(Util.getShapeRoundBg(0, Util.dipToPixel(APP.getResources(), 28), Util.dipToPixel(APP.getResources(), 28), 0, mBGColor));
            } else {
                Bitmap bg = VolleyLoader.getInstance().get(APP.getAppContext(), mBGPath);
                if (bg != null) {
                    DisplayMetrics dm = this.getResources().getDisplayMetrics();
                    Bitmap b = BitmapFactoryReplace.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    BitmapDrawable bd = new BitmapDrawable(bg);
                    // Images narrower than 400 px are repeated in both directions instead of
                    // stretched.
                    if (bg.getWidth() < 400) {
                        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    }
                    bd.setBounds(new Rect(0, 0, dm.widthPixels, dm.heightPixels));
                    bd.draw(c);
                    mBackgroundView.setBackgroundDrawable(bd);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setPagers(List<View> pagers) {
        mPagers = pagers;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public void setBookVip(boolean isVip) {
        mIsVip = isVip;
    }

    /**
     * Must run after build(), because mBottomLayout is only set there.
     */
    public void setOnBottomClickListener(ChapterBottomListener l,
                                         InvalidateChapCacheProgress progressListener) {
        mBottomClickListener = l;
        mProgressListener = progressListener;
        mBottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomClickListener != null) {
                    // refreshBottomLayout sets the tag to 0, which is sent as 1; a tag of 2 is
                    // sent as 2 and any other value unchanged.
                    int tag = (Integer) v.getTag();
                    if (tag == 0) {
                        tag = 1;
                    } else if (tag == 2) {
                        tag = 2;
                    }
                    mBottomClickListener.onBottomClick(tag);
                    eventButtonClick();
                }
            }
        });
    }

    /**
     * Colors are reapplied on every call; the bar is visible only on tab 0, for a book with a
     * positive id and mType 9, 10 or 24, while the privilege switch is open and loadChapters(true)
     * returns a list.
     */
    private void refreshBottomLayout() {
        if (mBottomLayout == null) {
            return;
        }

        mBottomLayout.setBackgroundColor(mTopBottomLayoutBgColor);
        TextView name = (TextView) mBottomLayout.getChildAt(1);
        mBottomLayout.getChildAt(0).setBackgroundColor(mDividerColor);
        name.setTextColor(mFontColor);
        final BookItem bookItem = mChapterSource.getBookItem();
        if (mCurrentTabIndex != 0) {
            mBottomLayout.setVisibility(GONE);
            return;
        }

        mBottomLayout.setTag(0);
        if (mChapterSource != null && bookItem != null && bookItem.mBookID > 0 && PrivilegeSwitch.isPrivilegeSwitchOpen()) {
            // 仅以下书籍类型支持离线缓存
            if ((bookItem.mType == 9
                    || bookItem.mType == 10
                    || bookItem.mType == 24)
                    && mChapterSource.loadChapters(true) != null) {
                mBottomLayout.setVisibility(VISIBLE);

                // The exposure event is sent once per window, unless setHasReportButtonExpose
                // resets the flag.
                if (!mHasReportedExpose) {
                    mHasReportedExpose = true;
                    eventButtonExpose();
                }

                // The default label is set only when empty, so progress or success text is not
                // overwritten.
                if (TextUtils.isEmpty(name.getText())) {
                    name.setText(R.string.chap_download_ordered);
                }

                Drawable drawable =  getContext().getResources().getDrawable(mCacheDrawable);
                name.setTextColor(mFontColor);
                // setCompoundDrawables uses the drawable's own bounds, so they must be set first
                // or the icon draws with empty bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                name.setCompoundDrawables(drawable, null, null, null);
                // Registers the progress listener again on each refresh that shows the bar.
                invalidateChapDownloadProgress();
            } else {
                mBottomLayout.setVisibility(GONE);
            }
        } else {
            mBottomLayout.setVisibility(GONE);
        }
    }

    public void setCacheDrawable(int drawable) {
        if (drawable != 0) {
            mCacheDrawable = drawable;
        }
    }

    /**
     * mType 9 and 10 register one listener on the EBK3ChapDownloadKey singleton and log a
     * bulk_download event on each call; mType 24 binds a callback to FeeDispatcher under the book
     * id string; other types register nothing.
     */
    public void invalidateChapDownloadProgress() {
        if (mChapterSource == null) {
            return;
        }
        final BookItem bookItem = mChapterSource.getBookItem();
        if (bookItem == null) {
            return;
        }

        if (bookItem.mType == 9 || bookItem.mType == 10) {
            BEvent.event("bulk_download");
            // 批量缓存
            EBK3ChapDownloadKey.getInstance().setProgressListener(new ChapDownloadProgressListener() {

                @Override
                public void onEventProgress(final ChapDownloadProgress val, boolean success) {
                    updateChapDownloadProgress(success, val.endChapId, val.startChapId, val.currentChapId);
                }
            });
        } else if (bookItem.mType == 24) {
            final String bookId = bookItem.mBookID + "";
            // 下载进度
            FeeDispatcher ixbeBexDownloadManager = FeeDispatcher.getInstance();
            ixbeBexDownloadManager.bindCallbackForUrl(bookId, new IxbeBexDownloadTask.ProgressListener() {
                @Override
                public void onEventProgress(final IxbeBexDownloadTask.ChapProgress val, final boolean isCompleted) {
                    // This path passes currentChapId - 1, while the mType 9/10 path passes
                    // currentChapId as it is. Both values go through formatProgress and
                    // onProgress, so the two sources use different bases.
                    updateChapDownloadProgress(isCompleted, val.endChapId, val.startChapId, val.currentChapId - 1);
                }
            });
        }
    }

    /**
     * 更新章节进度
     */
    public void updateChapDownloadProgress(final boolean isCompleted, final int endChap, final int begChap, final int currentProgress) {
        // Without a current activity there is no UI thread to post to, so the update is dropped.
        if (APP.getCurrActivity() == null) {
            return;
        }
        APP.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tab is read when the Runnable runs, not when the progress arrived, so a tab
                // switch in between hides the bar instead.
                int tab = mCurrentTabIndex;
                if (tab == CHAPTER_INDEX) {

                    mBottomLayout.setVisibility(VISIBLE);
                    // refreshBottomLayout runs before setText, so the label ends as the success
                    // text and not the default.
                    if (isCompleted) {
                        int msgId = R.string.chap_download_success;
                        APP.showToast(msgId);
                        refreshBottomLayout();
                        ((TextView)mBottomLayout.getChildAt(1)).setText(APP.getString(msgId));
                    } else {
                        ((TextView)mBottomLayout.getChildAt(1)).setText(String.format(APP.getString(R.string.chap_download_progress), formatProgress(endChap, begChap, currentProgress)));
                    }
                    // The listener gets the raw chapter value, not the percentage.
                    if (mProgressListener != null) {
                        mProgressListener.onProgress(currentProgress);
                    }
                    return;
                }
                mBottomLayout.setVisibility(GONE);

            }
        });
    }

    /**
     * For beg 10, end 110 and current 60, getPercent receives 100 and 50, and its result gets "%"
     * appended.
     */
    private String formatProgress(int end, int beg, int currentProgress) {
        return StringUtil.getPercent(end - beg, currentProgress - beg) + "%";
    }

    /**
     * Passing false lets the next refreshBottomLayout that shows the bar send the exposure event
     * again.
     */
    public void setHasReportButtonExpose(boolean isExpose) {
        mHasReportedExpose = isExpose;
    }

    /**
     * Serves the views in mPagers directly; the count is 0 while mPagers is null.
     */
    class CPPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (mPagers == null) ? 0 : mPagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default reports every page as unchanged, so notifyDataSetChanged
            // keeps existing page views and only changes the count.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A null entry yields a null page object.
            View pageView = mPagers.get(position);
            if (pageView == null) {
                return null;
            }

            // A view can have only one parent, so it is detached first; otherwise addView throws
            // IllegalStateException.
            if (pageView.getParent() != null) {
                ((ViewGroup) pageView.getParent()).removeView(pageView);
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view found at this position in mPagers, not the passed object.
            container.removeView(mPagers.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the tab strip, so the adapter returns empty strings.
            return "";
        }
    }

    /**
     * Receives each progress update's chapter value on the UI thread, after the bottom label has
     * changed.
     */
    public interface InvalidateChapCacheProgress {

        void onProgress(int index);
    }

    /**
     * Sends a get_Item analytics event with fixed labels and the book id; a JSONException from
     * put, or any other exception, is printed and the event is skipped.
     */
    public void eventButtonExpose() {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put("position", "目录页曝光");
            eventObject.put("content", "目录页曝光");
            eventObject.put("button", "离线缓存");
            eventObject.put("block", "Page");
            eventObject.put("item_id", String.valueOf(mChapterSource.getBookItem().mBookID));
            MineRely.sensorsTrack("get_Item", eventObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as the exposure event but sent as click_Item, after each bottom bar click that
     * reaches a listener.
     */
    public void eventButtonClick() {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put("position", "目录页点击");
            eventObject.put("content", "目录页点击");
            eventObject.put("button", "离线缓存");
            eventObject.put("block", "Page");
            eventObject.put("item_id", String.valueOf(mChapterSource.getBookItem().mBookID));
            MineRely.sensorsTrack("click_Item", eventObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
