/*
 * Builds the cloud shelf screen: a two-page ViewPager with a book list on page 0 and an album list
 * on page 1, each with its own ListView, adapter and EmptyUI, under a tab strip and a toolbar
 * search bar. The CloudPresenter loads the data and calls back into onBookListLoaded,
 * onShelfDataLoaded and onReserveDataLoaded; each callback drops results whose request id differs
 * from the matching public id field, then fills its adapter and sets the page's list, no-result
 * and empty views. A long press on an item starts a batch edit mode: top and bottom bars are
 * overlaid, and paging and tabs are locked until exitEditMode undoes it. Tapping a book downloads
 * it or opens it in the reader behind a cover animation, which is played in reverse when the
 * reader returns through onActivityResult or message 920045. Filter, sort and shelf menu choices
 * are kept in fields that other code reads through the getters.
 */
package com.torbedor.iReader.cloud3.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.PrivacyDialogTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.local.filelocal.FilterPopupMenu;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.CloudPresenter;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.widget.CloudBottomEditLayout;
import com.torbedor.iReader.widget.CloudTopEditLayout;

import anim.AnimationHelper;
import app.cloud.CloudBookDao;
import app.cloud.CloudBookHelper;
import app.cloud.db.CloudBookDatabase;
import com.torbedor.iReader.Entrance.BookOpener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

public class CloudFragment extends BaseFragment<CloudPresenter> {

    /**
     * Duration passed to every slide-and-fade of the edit bars, on the way in and on the way out.
     */
    public static final long   ANIM_DURATION           = 200L;
    /**
     * Argument key read in initView to choose the starting page. When the key is missing, page 0
     * is used.
     */
    public static final String VIEWPAGER_POSITION_TAG  = "viewpager_position_tag";
    public static final String CLOUD_RESUME_TIP        = "cloud_resume_tip";
    /**
     * SPHelper key whose saved string becomes the list footer in addFooterTip. An empty or missing
     * value means no footer is added.
     */
    public static final String CLOUD_FOOTER_TIP        = "cloud_footer_tip";
    /**
     * Values for mFilterState. They follow the order of the four page-0 menu items, so an item's
     * position equals its constant.
     */
    public static final int    FILTER_ALL              = 0;
    public static final int    FILTER_PURCHASED        = 1;
    public static final int    FILTER_UNPURCHASED      = 2;
    public static final int    FILTER_NOT_IN_SHELF     = 3;
    /**
     * Values for mSortType. They follow the order of the three items in the menu built for page 1.
     */
    public static final int    SORT_BY_TIME            = 0;
    public static final int    SORT_BY_NAME            = 1;
    public static final int    SORT_NOT_ON_SHELF       = 2;
    /**
     * Values for mShelfFilterType, set from the menu built for pager index 2.
     */
    public static final int    SHELF_FILTER_ALL        = 0;
    public static final int    SHELF_FILTER_ON         = 1;
    public static final int    SHELF_FILTER_OFF        = 2;
    public static final String RESERVE_HEADER_SHOW_TAG = "reserve_header_show_tag";

    /**
     * Page-0 filter, one of FILTER_*, starting at FILTER_ALL. openBook, the status listener,
     * handleMessage and updateDownloadStatus read it to decide whether a changed book leaves the
     * list or must be refreshed later.
     */
    private       int                mFilterState;
    public        int                mSortType;
    public        int                mShelfFilterType;
    public        int                mReserveSort;
    private       ListView           mFirstListView;
    private       ListView           mSecondListView;
    private       CloudBookAdapter   mAllAdapter;
    private       BookAlbumAdapter   mSecondAdapter;
    private       EmptyUI            mEmptyUI0, mEmptyUI1;
    private       CloudAdapterViewPager mPagerAdapter;
    private       ViewGroup          mPage0Container, mPage1Container;
    private       RelativeLayout     mRootLayout;
    private       View               mEmptyView;
    private       TextView           mTipText;
    private       TabStripView       mTabStrip;

    /**
     * Three dp converted to pixels in onViewCreated. It shifts the start point of the open-book
     * animation inward and shrinks its pivot, so it must be set before any book is opened.
     */
    private int mAnimInset;

    // 编辑界面相关
    private CloudTopEditLayout    mTopEditLayout;
    /**
     * The edit bars are non-null only while edit mode is shown. They are created on a long press
     * and set back to null after the exit animation; refreshEditBar checks the bottom bar before
     * touching either bar.
     */
    private CloudBottomEditLayout mBottomEditLayout;
    private View                  mEditMask;

    //search
    private EditText mSearchEdit;
    private View     mSearchClearBtn;
    private View     mSearchTextView;
    private View     mSearchLayout;
    private View     mHeaderLayout;
    private View     mSearchMenuItem;
    /**
     * Stays null until showSearchKeyboard first runs, so hideSoftInput does nothing until the
     * search bar has been opened once.
     */
    private InputMethodManager mInputMethodManager;

    /**
     * Book opened while the unpurchased filter is active. onResume passes it to the presenter's
     * refreshBook once and then clears it.
     */
    public CloudBookInfo mPendingBook;

    /**
     * Copied from the adapter's onSelectionChanged callback. refreshEditBar uses these counts for
     * button states and titles.
     */
    private int mSelectedCount;
    private int mSelectableCount;

    private          ArrayList<View>        mPageViews;
    /**
     * Popup holding the current page's filter menu. Its dismiss listener sets it back to null,
     * which lets onMenuOpened tell whether to open or close the popup.
     */
    private          ZYDialog               mPopupDialog;
    /**
     * Each menu is built lazily the first time its page's popup opens, then reused, so its
     * selection must be synced with setSelected on every open.
     */
    private          FilterPopupMenu        mAllFilterMenu;
    private          FilterPopupMenu        mSortMenu;
    private          FilterPopupMenu        mShelfFilterMenu;

    /**
     * Set to false when openBook starts a book and back to true in onResume or on message 920045.
     * While it is false, item status taps are ignored, so a second tap during opening does
     * nothing.
     */
    private boolean mResumed = true;

    /**
     * albumRequestId, bookRequestId and reserveRequestId are compared with the id passed to the
     * matching loaded callback. Any mismatch drops that result, so only a response carrying the id
     * stored here is applied.
     */
    public int albumRequestId = 0;
    public int bookRequestId = 0;
    public int reserveRequestId = 0;
    public int searchRequestId = 0;

    /**
     * The presenter is created in the constructor, so mPresenter already exists when the views and
     * adapters are wired up in initListPages.
     */
    public CloudFragment() {
        setPresenter(new CloudPresenter(this));
    }

    /**
     * One callback shared by both page adapters. Selection counts and edit-finish events from
     * either list arrive here.
     */
    private CloudListAdapter.ReserveListener mEditCallback = new CloudListAdapter.ReserveListener() {
        @Override
        public void onSelectionChanged(int allCount, int selectableCount) {
            // allCount is the number of selected items. selectableCount is kept next to it for the
            // add-button rule in refreshEditBar.
            mSelectedCount = allCount;
            mSelectableCount = selectableCount;
            refreshEditBar();
        }

        @Override
        public void onEditFinished(boolean isEmpty) {
            // Edit mode is always left first. When a delete emptied the list, the current page's
            // empty state is redrawn as a success with no data, so the empty view shows.
            exitEditMode(getCurrentAdapter());
            if (isEmpty) {
                updateEmptyState(getCurrentPageIndex(), getCurrentPageContainer(),
                        getCurrentEmptyUI(), true, true);
            }
        }

        // A plain item tap only closes the search keyboard. Opening a book goes through
        // mBookStatusListener instead.
        @Override
        public void onItemClick(View v) {
            hideSoftInput();
        }
    };
    /**
     * Shared by both adapters. It turns the long-pressed item into the first selection and builds
     * the edit overlay on top of the current page.
     */
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(final View v) {
            hideSoftInput();
            final CloudListAdapter adapter = getCurrentAdapter();
            // A long press while already editing returns false, so the event is not consumed and
            // the selection is left unchanged.
            if (adapter.mEditMode) {
                // 已经是编辑模式
                return false;
            }

            // The pressed item is marked and the adapter's counters are raised by hand: the
            // selected count always, the in-shelf count only when that book is already on the
            // shelf. The list is then redrawn.
            adapter.mEditMode = true;
            // The item view's tag must hold a CloudBookInfo, or this cast throws.
            CloudBookInfo book = (CloudBookInfo) v.getTag();
            book.mSelect = true;
            adapter.mSelectedCount++;
            adapter.mInShelfCount += book.mIsInBookShelf ? 1 : 0;
            adapter.notifyDataSetChanged();

            // Paging is locked for the whole edit session. exitEditMode turns it back on on both
            // of its paths.
            mViewPager.setCanScroll(false); //禁止拦截页面滑动事件

            // 创建编辑界面
            mTopEditLayout = new CloudTopEditLayout(getActivity());
            mTopEditLayout.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // A missing tag becomes -1, which matches no branch. Tag 1 toggles select-all
                    // and tag 2 leaves edit mode.
                    int type;
                    if (v.getTag() == null) {
                        type = -1;
                    } else {
                        type = (Integer) v.getTag();
                    }
                    if (type == 1) {
                        // The button toggles. When every row is already selected (selected count
                        // equals the adapter count), the selection is cleared; otherwise all rows
                        // are selected and a select_all event is logged.
                        if (adapter.getCount() == mSelectedCount) {
                            adapter.clearSelection();
                        } else {
                            adapter.selectAll();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("page_type", "my_book");
                            map.put("page_name", "我的书籍");
                            map.put("page_key", "");
                            map.put("cli_res_type", "select_all");
                            map.put("block_type", "tab");
                            map.put("block_name", mPagerAdapter.getPageTitle(getCurrentPageIndex()).toString());
                            map.put("block_id", "");
                            map.put("block_pos", getCurrentPageIndex() + 1 + "");
                            BEvent.clickEvent(map, true, null);
                        }
                    } else if (type == 2) {
                        exitEditMode(adapter);
                    }
                }
            });
            mTopEditLayout.setBackgroundColor(APP.getResources().getColor(R.color.common_top_title_bar_bg_efefef));
            // In immersive mode the bar is pushed below the status bar and shortened by the same
            // amount, so it covers just the header below it. Example: header 200 px and status bar
            // 60 px give a 140 px bar with a 60 px top margin.
            int marginTop = getIsImmersive() ? Util.getStatusBarHeight() : 0;
            RelativeLayout.LayoutParams reserveTopParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderView.getHeight() - marginTop);
            reserveTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            reserveTopParams.topMargin = marginTop;
            mRootLayout.addView(mTopEditLayout, reserveTopParams);

            RelativeLayout.LayoutParams reserveBottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bottom_edit_layout_height));
            reserveBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mBottomEditLayout = new CloudBottomEditLayout(getActivity());
            // On the album page the bottom bar keeps only delete, with the add-to-shelf button
            // hidden.
            if(getCurrentPageIndex()==1){
                mBottomEditLayout.hideAddButton();
            }
            mBottomEditLayout.setBackground(APP.getResources().getDrawable(R.drawable.shape_cloud_bottom_layout_bg));
            mRootLayout.addView(mBottomEditLayout, reserveBottomParams);

            // The top bar slides down from minus the header height to 0 while fading in. The
            // bottom bar slides up from its own height at the same time.
            AnimationHelper.fadeAndTranslateY(mTopEditLayout, 0f, 1f, -mHeaderView.getHeight(), 0f, ANIM_DURATION, null);
            AnimationHelper.fadeAndTranslateY(mBottomEditLayout, 0f, 1f, reserveBottomParams.height, 0f, ANIM_DURATION, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the bottom bar arrives, the list gets 66 dp of bottom padding so its
                    // last rows stay above the bar. The tab strip is disabled and dimmed to 0.35
                    // so no page switch can happen while editing.
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getCurrentListView().setPadding(0, 0, 0, Util.dipToPixel2(66));
                            mTabStrip.setEnabled(false);
                            mTabStrip.setAlpha(0.35f);
                        }
                    });
                }
            });

            mBottomEditLayout.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom bar's tag must be an Integer. 1 adds the selection to the shelf
                    // and reports progress through mDownloadListener; 2 deletes the selection.
                    int type = ((Integer) v.getTag()).intValue();
                    if (type == 1) {
                        adapter.addSelectedToShelf(mDownloadListener);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "my_book");
                        map.put("page_name", "我的书籍");
                        map.put("page_key", "");
                        map.put("cli_res_type", "join_bookshelf");
                        map.put("block_type", "tab");
                        map.put("block_name", mPagerAdapter.getPageTitle(getCurrentPageIndex()).toString());
                        map.put("block_id", "");
                        map.put("block_pos", getCurrentPageIndex() + 1 + "");
                        BEvent.clickEvent(map, true, null);
                    } else if (type == 2) {
                        adapter.deleteSelected();
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "my_book");
                        map.put("page_name", "我的书籍");
                        map.put("page_key", "");
                        map.put("cli_res_type", "delete");
                        map.put("block_type", "tab");
                        map.put("block_name", mPagerAdapter.getPageTitle(getCurrentPageIndex()).toString());
                        map.put("block_id", "");
                        map.put("block_pos", getCurrentPageIndex() + 1 + "");
                        BEvent.clickEvent(map, true, null);
                    }
                }
            });

            mEditMask = new View(getActivity());
            mEditMask.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.local_book_bottom_layer));

            adapter.notifySelectionChanged();

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "my_book");
            map.put("page_name", "我的书籍");
            map.put("page_key", "");
            map.put("cli_res_type", "bulk_edit");
            map.put("cli_res_name", book.getBookName());
            map.put("cli_res_id", book.getBookId());
            map.put("cli_res_pos", v.getTag(R.id.cloud_item_position)+"");
            map.put("block_type", "tab");
            map.put("block_name", mPagerAdapter.getPageTitle(getCurrentPageIndex()).toString());
            map.put("block_id", "");
            map.put("block_pos", getCurrentPageIndex() + 1 + "");
            BEvent.clickEvent(map, true, null);

            return true;
        }

    };

    /**
     * Leaves edit mode on one of two paths. If the top bar is showing, the adapter reset and the
     * removal of all edit views happen only after its exit animation, posted to the application
     * handler. Otherwise the adapter is reset at once. Either way paging is unlocked and the
     * selection cleared.
     */
    private void exitEditMode(final CloudListAdapter adapter) {
        if (mTopEditLayout != null && mTopEditLayout.isShown()) {
            AnimationHelper.fadeAndTranslateY(mTopEditLayout, 1.0f, 0f, 0, -mHeaderView.getHeight(), ANIM_DURATION, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BookSHUtil.removeFromParent(mTopEditLayout);
                            mTopEditLayout = null;

                            BookSHUtil.removeFromParent(mBottomEditLayout);
                            mBottomEditLayout = null;

                            BookSHUtil.removeFromParent(mEditMask);
                            mEditMask = null;

                            // Undoes the 66 dp edit padding with the normal 10 dp bottom padding
                            // and re-enables the tab strip at full opacity.
                            int padding = Util.dipToPixel2(10);
                            getCurrentListView().setPadding(0, 0, 0, padding);
                            mTabStrip.setEnabled(true);
                            mTabStrip.setAlpha(1f);
                            adapter.mEditMode = false;
                            adapter.notifyDataSetChanged();

                            mViewPager.setCanScroll(true); //可以使用拦截页面窗口滑动事件

                            adapter.clearSelection();
                        }
                    });
                }
            });
        } else {
            adapter.mEditMode = false;
            adapter.notifyDataSetChanged();

            mViewPager.setCanScroll(true); //可以使用拦截页面窗口滑动事件

            adapter.clearSelection();
        }


        // The bottom bar and mask animate out at the same time as the top bar and for the same
        // duration. All three are removed by the top bar's end-of-animation runnable.
        if (mBottomEditLayout != null && mBottomEditLayout.isShown()) {
            AnimationHelper.fadeAndTranslateY(mBottomEditLayout, 1.0f, 0f, 0, mBottomEditLayout.getHeight(), ANIM_DURATION, null);
            AnimationHelper.fadeAndTranslateY(mEditMask, 1.0f, 0f, 0, mEditMask.getHeight()+mBottomEditLayout.getHeight(), ANIM_DURATION, null);
        }
    }

    /**
     * Returns 0 before the pager exists, so the getters below fall back to page 0's views.
     */
    public int getCurrentPageIndex() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    /**
     * Any index other than 1 maps to page 0. The list, EmptyUI and container getters follow the
     * same rule.
     */
    public CloudListAdapter getCurrentAdapter() {
        switch (getCurrentPageIndex()) {
            case 0:
                return mAllAdapter;
            case 1:
                return mSecondAdapter;
            default:
                return mAllAdapter;
        }
    }

    public ListView getCurrentListView() {
        switch (getCurrentPageIndex()) {
            case 0:
                return mFirstListView;
            case 1:
                return mSecondListView;
            default:
                return mFirstListView;
        }
    }

    /**
     * Uses the pager adapter's title when it is a plain String; any other CharSequence falls back
     * to "书籍". Returns an empty string before the pager and its adapter are set.
     */
    public String getCurrentPageTitle() {
        if (mViewPager == null || mPagerAdapter == null) {
            return "";
        }

        int position = mViewPager.getCurrentItem();
        CharSequence tabTitle = mPagerAdapter.getPageTitle(position);
        if (tabTitle instanceof String) {
            return (String) tabTitle;
        }

        return "书籍";
    }

    /**
     * Builds a centered footer row 50 dp tall with 12 dp text, sized with AbsListView params as a
     * ListView footer needs.
     */
    private View createFooterView(String text) {
        TextView tip = new TextView(getContext());
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tip.setTextColor(0x4D333333);
        tip.setText(text);
        tip.setGravity(Gravity.CENTER);
        tip.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(50)));
        return tip;
    }

    /**
     * A footer is added at most once per list and only when a tip has been saved, so repeated
     * loads never stack footers.
     */
    private void addFooterTip(ListView listView) {
        if (listView == null) {
            return;
        }

        if (listView.getFooterViewsCount() == 0) {
            String savedTip = SPHelper.getInstance().getString(CLOUD_FOOTER_TIP, null);
            if (TextUtils.isEmpty(savedTip)) {
                return;
            }

            listView.addFooterView(createFooterView(savedTip));
        }
    }

    /**
     * The listener only hides the keyboard once the user drags or flings the list. It is handed to
     * APP.setPauseOnScrollListener together with the list.
     */
    private void setupPauseOnScroll(ListView listView) {
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    hideSoftInput();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        APP.setPauseOnScrollListener(listView, scrollListener);
    }

    /**
     * Reads mSearchLayout, so it may only be called after initSearchBar has run.
     */
    public boolean isSearchShown() {
        return mSearchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing when the bar is absent or hidden. Otherwise the edit box shrinks toward its
     * right edge and the layout fades over 300 ms; the toolbar search item returns at 200 ms, and
     * at 300 ms the text is cleared, the layout hidden and the keyboard closed.
     */
    private void hideSearchBar() {
        if (mSearchLayout == null || !mSearchLayout.isShown()) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchEdit, "scaleX", 1.0f, 0.0f);
        mSearchEdit.setPivotX(mSearchEdit.getWidth());
        mSearchEdit.setPivotY(0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mSearchLayout, "alpha", 1.0f, 0.0f);
        animator2.setDuration(300);
        animator2.start();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbar.getMenu().findItem(R.id.menu_cloud_search_id).setVisible(true);
            }
        }, 200);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing non-empty text fires afterTextChanged, which re-runs the search with an
                // empty keyword so the lists show unfiltered data again.
                if (!TextUtils.isEmpty(mSearchEdit.getText())) {
                    mSearchEdit.setText("");
                }
                mSearchLayout.setVisibility(View.GONE);
                hideSoftInput();
            }
        }, 300);
    }

    /**
     * Returns a Kotlin Unit because it serves as the body of the onErrorClick lambda; null is
     * returned in its place. When there is no network (type -1), only a toast is shown and the
     * error view stays.
     */
    private Unit retryLoad(int position, View indexPage, EmptyUI emptyUI) {
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips);
            return null;
        }
        // The EmptyUI switches to loading before the request starts. Only a retry on page 0 logs a
        // load event.
        emptyUI.onLoading();
        if (position == 0) {
            EventMapData data = new EventMapData();
            data.page_type = "my_book";
            data.page_name = "我的书籍";
            data.page_key = "";
            data.cli_res_type = "load";

            SimpleArrayMap extInfo = new ArrayMap<String, String>();
            extInfo.put("status", "unload");
            data.ext = extInfo;
            Util.clickEvent(data);
        }
        // The reload is chosen by which page container is passed, not by position: page 1 reloads
        // albums (loadBooks) and page 0 reloads the book list (loadReserveBooks).
        if (indexPage == mPage1Container) {
            mPresenter.loadBooks(false);
        } else if (indexPage == mPage0Container) {
            mPresenter.loadReserveBooks();
        }
        return null;
    }

    /**
     * Removes the database record for the path, then reloads the current tab with mFilterState.
     * Any exception is printed and swallowed, so a failed delete leaves the list as it was.
     */
    private void deleteBookFile(String filePath) {
        try {
            DBAdapter.getInstance().deleteBook(filePath);
            mPresenter.loadTabData(mViewPager.getCurrentItem(), mFilterState);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 编辑栏根据选中数量刷新
    private void refreshEditBar() {
        // Runs only while the bottom bar exists. With 0 selected, both buttons are off and the
        // plain delete label shows. Otherwise the delete label carries the count, delete is on,
        // and add is enabled only when the selected count exceeds selectableCount.
        if (mBottomEditLayout != null) {
            if (mSelectedCount == 0) {
                mBottomEditLayout.setDeleteText(APP.getString(R.string.high_line_delete));
                mBottomEditLayout.getAddButton().setEnabled(false);
                mBottomEditLayout.getDeleteButton().setEnabled(false);
            } else {
                mBottomEditLayout.setDeleteText(String.format(APP.getString(R.string.mgr_del_count),
                        mSelectedCount));
                mBottomEditLayout.getAddButton().setEnabled(mSelectedCount > mSelectableCount);
                mBottomEditLayout.getDeleteButton().setEnabled(true);
            }

            // The top bar titles follow the current adapter. Example: 3 of 10 selected gives a
            // numbered title and "select all"; 10 of 10 gives "cancel select all"; an empty list
            // resets both texts.
            int count = getCurrentAdapter() == null ? 0 : getCurrentAdapter().getCount();
            if (count > 0) {
                boolean isSelectAll = mSelectedCount == count;
                mTopEditLayout.setTitle(mSelectedCount > 0 ? String.format(APP.getString(R.string.cloud_list_edit_manager_num), mSelectedCount) : APP.getString(R.string.cloud_list_edit_manager));
                if (isSelectAll) {
                    mTopEditLayout.setSelectAllText(APP.getString(R.string.public_cancel_select_all));
                } else {
                    mTopEditLayout.setSelectAllText(APP.getString(R.string.public_select_all));
                }
            } else {
                mTopEditLayout.setTitle(APP.getString(R.string.cloud_list_edit_manager));
                mTopEditLayout.setSelectAllText(APP.getString(R.string.public_select_all));
            }
        }
    }

    /**
     * Sets three views for one page. The no-result panel shows only for a search miss: a
     * successful load with no data while the search bar is visible and holds a trimmed non-empty
     * keyword. The list shows only on success with data.
     */
    private void updateEmptyState(final int position, final View rootPage, final EmptyUI emptyUI, final boolean isSuccess, final boolean isNoData) {
        View listView = rootPage.findViewById(R.id.list);
        // Example: the search bar is open, the keyword is "  abc " and the load returns an empty
        // list, so noSearchData is true and the panel shows the trimmed "abc" in its prompt.
        boolean noSearchData = isSuccess && isNoData && mSearchLayout.getVisibility() == View.VISIBLE && mSearchEdit.getText() != null && mSearchEdit.getText().toString().trim().length() > 0;
        View llNoResult = rootPage.findViewById(R.id.llNotResult);
        if (noSearchData) {
            llNoResult.setVisibility(View.VISIBLE);
            llNoResult.findViewById(R.id.llNotResult_init).setVisibility(View.GONE);
            llNoResult.findViewById(R.id.llNotResult_search).setVisibility(View.VISIBLE);
            String keyword = mSearchEdit.getText().toString().trim();
            String prompt = String.format(APP.getString(R.string.search_no_data), keyword);
            TextView textView = (TextView) llNoResult.findViewById(R.id.tv_prompt);
            textView.setText(prompt);
            View searchToBookCity = llNoResult.findViewById(R.id.bt_search_to_bookcity);
            searchToBookCity.setVisibility(View.VISIBLE);
            searchToBookCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button passes the same trimmed keyword to the presenter's searchBooks.
                    mPresenter.searchBooks(mSearchEdit.getText().toString().trim());
                }
            });
        } else {
            llNoResult.setVisibility(View.GONE);
        }

        listView.setVisibility(isSuccess && !isNoData ? View.VISIBLE : View.GONE);

        // EmptyUI may be null when no factory was found. A failure shows the error with a retry.
        // No data that is not a search miss shows the none tip. Otherwise, including a search
        // miss, EmptyUI hides so the panel shows alone.
        if (emptyUI != null) {
            if (!isSuccess) {
                emptyUI.onError();
                // The retry lambda captures this page's position and container, so retryLoad
                // reloads the page that failed.
                emptyUI.onErrorClick((EmptyUI emptyUI2) -> {
                    return retryLoad(position, rootPage, emptyUI2);
                });
            } else if (isNoData && !noSearchData) {
                emptyUI.onNone();
                emptyUI.setNoneTipText("暂无书籍，去书城逛逛吧");
            } else {
                emptyUI.hide();
            }
        }
    }

    /**
     * Every list is scrolled to the top first; scrollPageToTop acts only on indices 0 and 1. The
     * search is then posted to the handler, so it runs after the current text-change callback
     * returns.
     */
    private void onSearchTextChanged(final String keyword) {
        scrollPageToTop(0);
        scrollPageToTop(1);
        scrollPageToTop(2);

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mPresenter.search(keyword.trim());
            }
        });
    }

    /**
     * Maps the current page to a scope number: page 0 gives 3, page 1 gives 2, any other page 0.
     * updateDownloadStatus compares this value with mFilterState.
     */
    public int getSearchScope() {
        int scope = 0;
        if (mViewPager.getCurrentItem() == 0) {
            scope = 3;
        } else if (mViewPager.getCurrentItem() == 1) {
            scope = 2;
        } else if (mViewPager.getCurrentItem() == 3) {
            scope = 2;
        }

        return scope;
    }

    /**
     * Can return null when the EmptyUI factory was unavailable, so callers must check it.
     */
    public EmptyUI getCurrentEmptyUI() {
        int position = getCurrentPageIndex();
        switch (position) {
            case 0:
                return mEmptyUI0;
            case 1:
                return mEmptyUI1;
            default:
                return mEmptyUI0;
        }
    }

    public View getCurrentPageContainer() {
        int position = getCurrentPageIndex();
        switch (position) {
            case 0:
                return mPage0Container;
            case 1:
                return mPage1Container;
            default:
                return mPage0Container;
        }
    }

    /**
     * Passed to addSelectedToShelf. Status 1 hides the progress dialog and redraws the current
     * list. Status 2 also shows a success toast and leaves edit mode. Any other status is ignored.
     */
    private OnDownloadStatusListener mDownloadListener = new OnDownloadStatusListener() {
        @Override
        public void onStatusChanged(int status) {
            switch (status) {
                case 1: {
                    APP.hideProgressDialog();
                    // The UI updates are posted to the application handler rather than run inside
                    // the status callback.
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getCurrentAdapter().notifyDataSetChanged();
                        }
                    });
                    break;
                }
                case 2: {
                    APP.hideProgressDialog();
                    APP.showToast(R.string.cloud_add_bookshelf_success);
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            exitEditMode(getCurrentAdapter());
                        }
                    });

                    break;
                }
            }
        }
    };


    /**
     * Attached only to the page-0 adapter. The view's tag must be a CloudBook, and the cover is
     * looked up three parents up, so changing how the item layout is nested breaks this lookup.
     */
    private ICloudBookStatus<View> mBookStatusListener = new ICloudBookStatus<View>() {

        @Override
        public void onEventChangeStatus(View view) {
            if (!mResumed) {
                // 之前已经进入了阅读状态
                return;
            }

            CloudBook book = (CloudBook) view.getTag();
            MultiShapeView imageView = ((View) view.getParent().getParent().getParent()).findViewById(R.id.cloudBookCover);

            // For this resource type there is no file to download. A book already on the shelf
            // opens; otherwise a shelf record with a random UUID as its file name is inserted and
            // the book is marked as on the shelf.
            if (CartoonUtil.isType2(book.mResType)) {
                if (book.mIsInBookShelf == true) {
                    openBook(book, imageView);
                } else {
                    BookItem bookItem = new BookItem();
                    bookItem.mBookID = book.mBookId;
                    bookItem.mName = book.getBookName();
                    bookItem.mFile = UUID.randomUUID().toString();
                    bookItem.mDownTotalSize = 4369;
                    bookItem.mType = 5;
                    DBAdapter.getInstance().insertBook(bookItem);
                    SensorsDataHelper.trackJoinBookshelf(String.valueOf(book.mBookId),true,"云书架");
                    PrivacyDialogTracker.trackBookshelfClick("加入书架",book.mBookId+"","button",getPageTypeName());
                    book.mIsInBookShelf = true;
                    // Under the not-in-shelf filter, a book that was just added no longer matches
                    // and is removed from the list at once.
                    if (mFilterState == FILTER_NOT_IN_SHELF) {
                        mAllAdapter.removeBook(book);
                    }
                }
            }else {
                if (book.mDownStatus == 1) {
                    // clicking while downloading does nothing
                } else {
                    if (book.mDownStatus == 4) {
                        // it's a trail book
                        boolean trailBook = book.mResType == 0;
                        if (!trailBook && book.getFilePath().endsWith(".epub")) {
                            Book_Property bookProperty = LayoutCore.getFileBookProperty(book.getFilePath());
                            if (bookProperty != null) {
                                trailBook = bookProperty.isZYEpubTrail();
                            }
                        }

                        // The book opens directly only when it is on the shelf, is not a trial and
                        // its file exists. Otherwise CloudBookHelper downloads or opens it and
                        // reports back through mDownloadCallback.
                        if (book.mIsInBookShelf && !trailBook && FILE.isExist(book.getFilePath())) {
                            openBook(book, imageView);
                        } else {
                            CloudBookHelper.openCloudBook(book, getHandler(), imageView, mDownloadCallback);
                            if (!book.mIsInBookShelf) {
                                SensorsDataHelper.trackJoinBookshelf(String.valueOf(book.mBookId), true, "云书架");
                                PrivacyDialogTracker.trackBookshelfClick("加入书架","" + book.mBookId, "button", getPageTypeName());
                            }
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("page_type", "my_book");
                            map.put("page_name", "我的书籍");
                            map.put("page_key", "");
                            map.put("cli_res_type", "join_bookshelf");
                            map.put("cli_res_name", book.getBookName());
                            map.put("cli_res_id", book.getBookId());
                            map.put("cli_res_pos", view.getTag(R.id.cloud_item_position)+"");
                            map.put("block_type", "tab");
                            map.put("block_name", "书籍");
                            map.put("block_id", "");
                            map.put("block_pos", "1");
                            BEvent.clickEvent(map, true, null);
                        }
                    } else {
                        // Any status other than 1 and 4 takes the download path. Shelf-join
                        // tracking is always logged here, unlike the status-4 branch, which tracks
                        // only books not yet on the shelf.
                        CloudBookHelper.openCloudBook(book, getHandler(), imageView, mDownloadCallback);
                        SensorsDataHelper.trackJoinBookshelf(String.valueOf(book.mBookId), true, "云书架");
                        PrivacyDialogTracker.trackBookshelfClick("加入书架","" + book.mBookId, "button", getPageTypeName());
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "my_book");
                        map.put("page_name", "我的书籍");
                        map.put("page_key", "");
                        map.put("cli_res_type", "join_bookshelf");
                        map.put("cli_res_name", book.getBookName());
                        map.put("cli_res_id", book.getBookId());
                        map.put("cli_res_pos", view.getTag(R.id.cloud_item_position)+"");
                        map.put("block_type", "tab");
                        map.put("block_name", "书籍");
                        map.put("block_id", "");
                        map.put("block_pos", "1");
                        BEvent.clickEvent(map, true, null);
                    }
                }
            }
        }
    };

    // 书籍下载回调
    private CloudBookHelper.BookActionListener mDownloadCallback = new CloudBookHelper.BookActionListener() {
        @Override
        public void onPathChanged(final int oldBookId, final String path) {

        }

        @Override
        public void onBookIdChanged(final int oldBookId, final CloudBook book) {

        }

        @Override
        public void onAddedToShelf(final String path, boolean added) {
            updateDownloadStatus(path, added);
        }

        @Override
        public void onOpenBook(CloudBook book, MultiShapeView touchCoverView) {
            openBook(book, touchCoverView);
        }
    };

    /**
     * Adds the cloud menu, with the search item, to the toolbar and sets its title.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_cloud);
        mToolbar.setTitle(R.string.cloud_shelf);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);

        return inflater.inflate(R.layout.cloud_browser_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAnimInset is set before initView, so the open animation always has its inset.
        mAnimInset = Util.dipToPixel(APP.getAppContext(), 3);
        initView();
    }


    /**
     * Start point of the last open animation. finishOpenAnimation reuses it as the first point, so
     * the closing animation ends at the cover that was tapped.
     */
    private Point mTouchPoint = new Point();
    private OpenBookView mOpenBookView = null;

    /**
     * Opens only for the special resource type or when the file exists; otherwise only the read
     * event below is logged. Marking the book as on the shelf and clearing mResumed happen before
     * the animation starts.
     */
    private void openBook(CloudBook book, MultiShapeView coverView) {
        if (CartoonUtil.isType2(book.mResType) || FILE.isExist(book.getFilePath())) {
            APP.mCurOpenReadFrom = "云书架";
            APP.mCurOpenReadBillboard = null;
            mResumed = false;
            book.mIsInBookShelf = true;
            openBookWithAnimation(coverView, book);
        }
        // Under the unpurchased filter the opened book is kept, so onResume can ask the presenter
        // to refresh it after reading.
        if (mFilterState == FILTER_UNPURCHASED) {
            mPendingBook = book;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "read");
        map.put("cli_res_name", book.getBookName());
        map.put("cli_res_id", book.getBookId());
        map.put("cli_res_pos", String.valueOf(coverView.getTag(R.id.cloud_item_position)));
        map.put("block_type", "tab");
        map.put("block_name", mPagerAdapter.getPageTitle(getCurrentPageIndex()).toString());
        map.put("block_id", "");
        map.put("block_pos", String.valueOf(getCurrentPageIndex() + 1));
        BEvent.clickEvent(map, true, null);
        PrivacyDialogTracker.trackBookshelfClick("打开", "" + book.getBookId(), "button", getPageTypeName());
    }

    /**
     * First tries BookOpener.openIfExists with the numeric id. On success the method returns
     * without any animation. A non-numeric id is logged and falls through to the animated path.
     */
    public void openBookWithAnimation(final MultiShapeView coverView, final CloudBookInfo book) {
        try {
            int bookId = Integer.parseInt(book.getBookId());
            boolean result = BookOpener.openIfExists(getActivity(), bookId, book.getFilePath(), -1);
            if (result) {
                // For a positive id whose path lacks "com.dorvadex.ddRead", the stored path is
                // rebased onto the current storage root. It keeps the part from "iReader" onward,
                // so a root "/r/" and path "/old/iReader/b.epub" give "/r/iReader/b.epub". The
                // path is then saved.
                if (bookId > 0 && !book.getFilePath().contains("com.dorvadex.ddRead")) {
                    CloudBook cloudbook = (CloudBook) book;
                    String ipath = StorageUtil.getStorageRoot();
                    String oldPath = cloudbook.getFilePath();
                    int segmentIndex = oldPath.indexOf("iReader");
                    if (segmentIndex >= 0) {
                        cloudbook.setFilePath(ipath + oldPath.substring(segmentIndex));
                        CloudBookDao.getInstance().saveBooks(Arrays.asList(cloudbook));
                    }
                }

                return;
            }
        } catch (NumberFormatException e) {
            LOG.E("CloudFragment", "", e);
        }

        // The cover's window position is shifted up by the status bar height unless the status bar
        // is transparent, then moved in by the inset. Example: cover at (100, 400), status bar 60
        // and inset 9 give a start of (109, 349).
        final int[] location = new int[2];
        coverView.getLocationInWindow(location);

        boolean isTransparentStatusBar = ((ActivityBase) getActivity()).isTransparentStatusBarAble();
        int statusBarHeight = isTransparentStatusBar ? 0 : Util.getStatusBarHeight();
        location[1] = location[1] - statusBarHeight;
        mTouchPoint.x = location[0] + mAnimInset;
        mTouchPoint.y = location[1] + mAnimInset;

        float startX = location[0] + mAnimInset;
        float startY = location[1] + mAnimInset;

        // For resource type 0, audio info for the same book is fetched before the reader opens.
        if (book instanceof CloudBook && ((CloudBook) book).mResType == 0) {
            PluginRely.fetchSameAudioInfo(book.getBookId());
        }

        // Without a usable cover bitmap, the reader opens at once with no animation.
        if (null == coverView || null == coverView.getBitmap() || coverView.getBitmap().isRecycled()) {
            openInReader(book);
            return;
        }

        // The pivot sits near the cover's lower right. Example: a 180 by 240 px cover with inset 9
        // gives a pivot of (162, 213).
        int pivotX = coverView.getWidth() - mAnimInset * 2;
        int pivotY = coverView.getHeight() - mAnimInset * 3;

        Bitmap bookCover = coverView.getBitmap();

        // The animation view is added once to the fragment's root, filling it, and then reused for
        // every open and for finishOpenAnimation.
        if (mOpenBookView == null) {
            mOpenBookView = new OpenBookView(getActivity());
            LinearLayout.LayoutParams mOpenBookViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            ((ViewGroup) getView()).addView(mOpenBookView,mOpenBookViewParams);
        }


        // The reader opens only when the animation ends. A cancelled animation does not open the
        // book.
        mOpenBookView.startAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                openInReader(book);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        }, bookCover, pivotX, pivotY, (int) startX, (int) startY, book.getFilePath());
    }

    /** Opens the book in the reader by its file and id; a non-numeric id opens it by file only. */
    private void openInReader(CloudBookInfo book) {
        int bookId = 0;
        try {
            bookId = Integer.parseInt(book.getBookId());
        } catch (NumberFormatException e) {
            LOG.E("CloudFragment", "", e);
        }
        BookOpener.openBookWithExtras(book.getFilePath(), bookId, -1, false, false, false, null);
    }

    /**
     * Does nothing if no animated open has happened yet. Otherwise it runs the closing animation
     * toward mTouchPoint at the shelf cover size minus the inset margins, then clears the view's
     * cache.
     */
    private void finishOpenAnimation() {
        if (mOpenBookView == null) {
            return;
        }
        mOpenBookView.setFirstPoint(mTouchPoint);
        mOpenBookView.endAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOpenBookView != null) {
                    mOpenBookView.clearCache();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, null, BookImageView.bookWidth - mAnimInset * 2, BookImageView.bookHeight - mAnimInset * 3, null);
    }

    private View mHeaderView;
    private ZYViewPager mViewPager;

    /**
     * The order matters: the pager and tab strip must be found before initListPages wires them,
     * the lists must exist before initSearchBar adds their scroll listeners, and the starting page
     * is set last.
     */
    private void initView() {
        mHeaderView = findViewById(R.id.ll_header);
        mRootLayout = (RelativeLayout) findViewById(R.id.cloud_root);
        mViewPager = (ZYViewPager) findViewById(R.id.cart_down_view_pager);
        mTabStrip = (TabStripView) findViewById(R.id.Id_cloud_tabstrip);
        initListPages();
        initSearchBar();
        if (getArguments() != null) {
            int position = getArguments().getInt(VIEWPAGER_POSITION_TAG, 0);
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * When no EmptyUI factory is registered, both EmptyUI fields stay null, and updateEmptyState
     * and showLoading skip them.
     */
    private void initListPages() {
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);

        mPageViews = new ArrayList<>();

        // first page
        mPage0Container = (ViewGroup) View.inflate(getActivity(), R.layout.cloudbook_list_album, null);
        if (factory != null) {
            mEmptyUI0 = factory.create(mPage0Container);
            mEmptyUI0.setLoadingTipText("书籍加载中，请稍候...");
            mEmptyUI0.onLoading();
        }
        mFirstListView = (ListView) mPage0Container.findViewById(R.id.list);
        // Only page 0's adapter gets the book status listener. Page 1's adapter gets the presenter
        // instead. Both share the long-press and edit callbacks.
        mAllAdapter = new CloudBookAdapter(getActivity(), this);
        mAllAdapter.setBookStatusListener(mBookStatusListener);
        mAllAdapter.setOnItemLongClickListener(mLongClickListener);
        mAllAdapter.setEditListener(mEditCallback);
        mFirstListView.setAdapter(mAllAdapter);

        // second page
        mPage1Container = (ViewGroup) View.inflate(getActivity(), R.layout.cloudbook_list_album, null);
        if (factory != null) {
            mEmptyUI1 = factory.create(mPage1Container);
            mEmptyUI1.setLoadingTipText("书籍加载中，请稍候...");
            mEmptyUI1.onLoading();
        }
        mSecondListView = (ListView) mPage1Container.findViewById(R.id.list);
        mSecondAdapter = new BookAlbumAdapter(getActivity(), this);
        mSecondAdapter.setOnItemLongClickListener(mLongClickListener);
        mSecondAdapter.setEditListener(mEditCallback);
        mSecondAdapter.setPresenter(mPresenter);
        mSecondListView.setAdapter(mSecondAdapter);

        // Fast scroll is enabled inside a try, so a failure here is printed and leaves the lists
        // usable.
        try {
            mFirstListView.setFastScrollEnabled(true);
            mSecondListView.setFastScrollEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mPageViews.add(mPage0Container);
        mPageViews.add(mPage1Container);

        mPagerAdapter = new CloudAdapterViewPager(mPageViews);
        // The offscreen limit of 3 exceeds the two pages, so both page views stay attached when
        // pages are switched.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);

        mTabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int position) {
                return mPagerAdapter.getPageTitle(position).toString();
            }
        });

        mTabStrip.setViewPager(mViewPager);

        mTabStrip.setDelegatePageListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                ListView listView = null;
                if (i == 0) {
                    listView = mFirstListView;
                } else if (i == 1) {
                    listView = mSecondListView;
                }
                if (listView != null) {
                    int childCount = listView.getChildCount();
                    for (int k = 0; k < childCount; k++) {
                        View child = listView.getChildAt(k);
                        if (child == null) {
                            continue;
                        }
                        View childIcon = child.findViewById(R.id.cloudBookCover);
                        if (childIcon instanceof CoverView) {
                            CoverView coverView = (CoverView) childIcon;
                            coverView.checkExpose();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Any change in paging state, including the start of a drag, hides the keyboard.
                hideSoftInput();
            }
        });

        mTabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tabStrip, int position) {
                // Tab taps are ignored while edit mode has the strip disabled. The logged position
                // is 1-based.
                if (mTabStrip.isEnabled()) {
                    mViewPager.setCurrentItem(position);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("page_type", "my_book");
                    map.put("page_name", "我的书籍");
                    map.put("page_key", "");
                    map.put("cli_res_type", "tab");
                    map.put("cli_res_name", tabStrip.getTabContent(position));
                    map.put("cli_res_id", "");
                    map.put("cli_res_pos", position + 1 + "");
                    BEvent.clickEvent(map, true, null);
                }
            }
        });
    }

    private void initSearchBar() {
        mSearchMenuItem = mToolbar.findViewById(R.id.menu_cloud_search_id);

        mSearchLayout = findViewById(R.id.search_layout);
        // Below API 16 the search layout starts INVISIBLE rather than in its layout state.
        if (Build.VERSION.SDK_INT < 16) {
            mSearchLayout.setVisibility(View.INVISIBLE);
        }
        mSearchLayout.setBackgroundColor(0x00000000);
        // The empty click listener makes the search layout clickable, so taps on it are consumed
        // and do not reach the views beneath.
        mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSearchEdit = (EditText) findViewById(R.id.search_edit_id);
        try {
            // Any Throwable from setting the cursor color is printed and ignored, leaving the
            // default cursor.
            Util.setCursorColor(mSearchEdit, ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // The search action only hides the keyboard, because the search already runs
                    // on every text change.
                    case EditorInfo.IME_ACTION_SEARCH: {
                        hideSoftInput();
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows for non-empty text. Every change, including clearing,
                // re-runs the search through onSearchTextChanged.
                String keyword = null == editable ? null : editable.toString();
                if (null != keyword && keyword.length() != 0) {
                    mSearchClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mSearchClearBtn.setVisibility(View.INVISIBLE);
                }
                onSearchTextChanged(keyword);
            }
        });

        // These listeners need the list views built by initListPages, which initView calls first.
        setupPauseOnScroll(mFirstListView);
        setupPauseOnScroll(mSecondListView);
        mSearchClearBtn = findViewById(R.id.search_clear_btn);
        // The clear button starts GONE. After the first edit it switches between VISIBLE and
        // INVISIBLE.
        mSearchClearBtn.setVisibility(View.GONE);
        mSearchClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
            }
        });

        mSearchTextView = findViewById(R.id.search_tv);
        mSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
            }
        });
    }

    /**
     * Hides the keyboard and drops focus from the search box. It does nothing until the input
     * manager has been cached by showSearchKeyboard.
     */
    public void hideSoftInput() {
        if (null != mInputMethodManager && null != mSearchEdit) {
            mInputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
            if (mSearchEdit.getVisibility() == View.VISIBLE && mSearchEdit.isFocused()) {
                mSearchEdit.clearFocus();
            }
        }
    }

    /**
     * Focuses the search box, caches the input manager and shows the keyboard. It runs 300 ms
     * after showSearchBar starts, once the bar's animation has finished.
     */
    public void showSearchKeyboard() {
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.requestFocus();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(mSearchEdit, 0);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.cloud_shelf);
    }

    @Override
    protected boolean isUseToolbar() {
        return true;
    }

    @Override
    public String getFragmentTitle() {
        return APP.getString(R.string.cloud_shelf);
    }

    /**
     * Back is handled in priority order. A visible open-book animation swallows the key, an active
     * edit mode is left, an open search bar is closed, and only then does the base fragment get
     * it.
     */
    @Override
    public boolean onBackPress() {
        if (mOpenBookView != null && mOpenBookView.isShown()) {
            return true;
        }

        if (getCurrentAdapter().mEditMode) {
            exitEditMode(getCurrentAdapter());
            return true;
        }

        if (mSearchLayout != null && mSearchLayout.isShown()) {
            hideSearchBar();
            return true;
        }

        return super.onBackPress();
    }

    @Override
    public void onNavigationClick(View v) {
        if (mSearchLayout != null && mSearchLayout.isShown()) {
            hideSearchBar();
        } else {
            super.onNavigationClick(v);
        }
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_cloud_search_id) {
            // A rapid second tap is swallowed by returning true without opening the bar.
            if (Util.inQuickClick()) return true;
            BEvent.event("cldshelf_search");
            PrivacyDialogTracker.trackBookshelfClick("搜索","","button",getCurrentPageTitle());
            showSearchBar();
        } else {
            return super.onToolMenuItemClick(item);
        }
        return true;
    }

    private void showSearchBar() {
        mSearchLayout.setVisibility(View.VISIBLE);
        // Before the edit box is measured its width is 0, so the display width minus 106 dp is
        // used as the pivot. Example: 1080 px at density 3 gives 1080 - 318 = 762.
        int editWidth = mSearchEdit.getWidth() <= 0 ? DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 106) : mSearchEdit.getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchEdit, "scaleX", 0.0f, 1.0f);
        mSearchEdit.setPivotX(editWidth);
        mSearchEdit.setPivotY(0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mSearchLayout, "alpha", 0.0f, 1.0f);
        animator2.setDuration(300);
        animator2.start();

        mSearchTextView.setVisibility(View.GONE);
        mSearchTextView.setVisibility(View.VISIBLE);
        ObjectAnimator textViewShowAnim = ObjectAnimator.ofFloat(mSearchTextView, "alpha", 0.0f, 1.0f);
        textViewShowAnim.setDuration(300);
        textViewShowAnim.start();

        // The toolbar view is hidden at once so the bar can cover it; the menu item itself is
        // hidden at 200 ms, matching the delay hideSearchBar uses to restore it.
        mSearchMenuItem.setVisibility(View.INVISIBLE);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbar.getMenu().findItem(R.id.menu_cloud_search_id).setVisible(false);
            }
        }, 200);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSearchKeyboard();
            }
        }, 300);

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "search");
        BEvent.clickEvent(map, true, null);
    }

    /**
     * Logs the label of the option now chosen, picked by the current page and that page's field.
     * Any unmatched value logs an empty name.
     */
    private void trackFilterSelected() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "select_item");

        String clickName = "";

        switch (mViewPager.getCurrentItem()) {
            case 0: {
                switch (mFilterState) {
                    case 0:
                        clickName = "全部";
                        break;

                    case 1:
                        clickName = "已购买";
                        break;

                    case 2:
                        clickName = "未购买";
                        break;

                    case 3:
                        clickName = "非书架";
                        break;
                }
              break;
            }

            case 1: {
                switch (mSortType) {
                    case SORT_BY_TIME:
                        clickName = "按时间排序";
                        break;

                    case SORT_BY_NAME:
                        clickName = "按名称排序";
                        break;

                    case SORT_NOT_ON_SHELF:
                        clickName = "非书架";
                        break;
                }
                break;
            }

            case 2: {
                switch (mShelfFilterType) {
                    case 0:
                        clickName = "全部";
                        break;

                    case 1:
                        clickName = "已上架";
                        break;

                    case 2:
                        clickName = "未上架";
                        break;
                }
                break;
            }
        }

        map.put("cli_res_name", clickName);
        map.put("cli_res_id", "");
        map.put("cli_res_pos", "");
        map.put("block_type", "tab");
        map.put("block_name", mPagerAdapter.getPageTitle(getCurrentPageIndex()).toString());
        map.put("block_id", "");
        map.put("block_pos", getCurrentPageIndex()+1+"");
        BEvent.clickEvent(map, true, null);
    }

    // 展示Tip
    private void showGuideOverlay() {
        if (getCurrentPageIndex() != 0) {
            return;
        }
        boolean isGuideNew14 = SPHelperTemp.getInstance().getBoolean("guideNew14", false);
        if (!isGuideNew14) {
            SPHelperTemp.getInstance().setBoolean("guideNew14", true);
            final RelativeLayout guideLayout = new RelativeLayout(getActivity());
            int bookHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.cloud_item_book_height);
            int marginTop = getActivity().getResources().getDimensionPixelSize(R.dimen.cloud_view_page_margin_top);
            // Two dark bands leave a clear window one book row tall under the header. Example:
            // header 150, margin 20 and book 300 give a 170 px top band, a bottom band from 470,
            // and an image centered on that 470 edge.
            int topHeight = mHeaderView.getHeight()+marginTop;

            View topShadow = new View(getActivity());
            topShadow.setBackgroundColor(0x99000000);
            guideLayout.addView(topShadow, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topHeight));

            View bottomShadow = new View(getActivity());
            bottomShadow.setBackgroundColor(0x99000000);
            RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            shadowParams.topMargin = topHeight + bookHeight;
            guideLayout.addView(bottomShadow, shadowParams);

            ImageView guideImage = new ImageView(getActivity());
            guideImage.setId(R.id.guide_text);
            guideImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            guideImage.setImageResource(R.drawable.cloud_long_click);
            RelativeLayout.LayoutParams guideImageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 96));
            guideImageParams.topMargin = shadowParams.topMargin - guideImageParams.height / 2;
            guideImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            guideLayout.addView(guideImage, guideImageParams);

            TextView guideText = new TextView(getActivity());
            guideText.setTextSize(16);
            guideText.setGravity(Gravity.CENTER);
            guideText.setTextColor(getResources().getColor(R.color.color_fffcfcfc));
            guideText.setText(getActivity().getString(R.string.cloud_guide_long_click));
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.BELOW, guideImage.getId());
            textParams.topMargin = Util.dipToPixel2(getActivity(), 16);
            guideLayout.addView(guideText, textParams);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The overlay covers the whole root layout. A tap anywhere on it removes it.
            mRootLayout.addView(guideLayout, layoutParams);
            guideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRootLayout.removeView(guideLayout);
                }
            });
        }
    }

    /**
     * Toggles the filter popup. If it is already showing it is dismissed and true is returned.
     * Otherwise the current page's menu is shown, and a page without a menu returns false.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onMenuOpened() {
        FilterPopupMenu menu = null;

        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
            return true;
        }

        switch (mViewPager.getCurrentItem()) {
            case 0:
                if (mAllFilterMenu == null) {
                    mAllFilterMenu = new FilterPopupMenu(getActivity(), mFilterState);
                    mAllFilterMenu.setItems(new String[]{"全部", "已购买", "未购买", "非书架"});
                    mAllFilterMenu.setOnItemClickListener(new FilterPopupMenu.OnItemClickListener() {
                        @Override
                        public void onSecondItemClick() { // 已购买
                            // Each item sets its field, reloads the current tab with the new
                            // value, closes the popup and logs the choice. The page-1 and index-2
                            // menus follow the same steps.
                            mFilterState = FILTER_PURCHASED;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mFilterState);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onFirstItemClick() { // 全部
                            mFilterState = FILTER_ALL;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mFilterState);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onThirdItemClick() {  // 未购买
                            mFilterState = FILTER_UNPURCHASED;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mFilterState);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onFourthItemClick() {
                            // 非书架
                            mFilterState = FILTER_NOT_IN_SHELF;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mFilterState);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                    });
                }

                // The menu is reused, so its selection is set from the current field each time
                // before showing.
                mAllFilterMenu.setSelected(mFilterState);
                menu = mAllFilterMenu;
                break;

            case 1:
                if (mSortMenu == null) {
                    mSortMenu = new FilterPopupMenu(getActivity(), mSortType);
                    mSortMenu.setItems(new String[]{"按时间排序", "按书名排序", "非书架"});
                    mSortMenu.setOnItemClickListener(new FilterPopupMenu.OnItemClickListener() {
                        @Override
                        public void onSecondItemClick() { // 书名排序
                            mSortType = SORT_BY_NAME;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mSortType);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onFirstItemClick() {  // 时间排序
                            mSortType = SORT_BY_TIME;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mSortType);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onThirdItemClick() {
                            // 非书架
                            mSortType = SORT_NOT_ON_SHELF;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mSortType);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onFourthItemClick() {

                        }

                    });
                }

                mSortMenu.setSelected(mSortType);
                menu = mSortMenu;
                break;

            case 2:
                if (mShelfFilterMenu == null) {
                    mShelfFilterMenu = new FilterPopupMenu(getActivity(), mShelfFilterType);
                    mShelfFilterMenu.setItems(new String[]{"全部", "已上架", "未上架"});
                    mShelfFilterMenu.setOnItemClickListener(new FilterPopupMenu.OnItemClickListener() {
                        @Override
                        public void onSecondItemClick() { // 已上架
                            mShelfFilterType = SHELF_FILTER_ON;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mShelfFilterType);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onFirstItemClick() { //全部
                            mShelfFilterType = SHELF_FILTER_ALL;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mShelfFilterType);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onThirdItemClick() { // 未上架
                            mShelfFilterType = SHELF_FILTER_OFF;
                            mPresenter.loadTabData(mViewPager.getCurrentItem(), mShelfFilterType);
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }

                            trackFilterSelected();
                        }

                        @Override
                        public void onFourthItemClick() {

                        }

                    });
                }

                mShelfFilterMenu.setSelected(mShelfFilterType);
                menu = mShelfFilterMenu;
                break;

            case 3:
                break;

            default:
                break;
        }
        if (menu == null) {
            return false;
        }
        // The popup is placed at the top right, offset 3 dp by 6 dp, 140 dp wide, with no
        // background dim.
        mPopupDialog = ZYDialog.newDialog(getActivity())
                .setTheme(R.style.search_Dialog)
                .setWindowFormat(PixelFormat.TRANSLUCENT)
                .setAnimationId(R.style.Animation_bookshelfAddAnim)
                .setGravity(Gravity.RIGHT | Gravity.TOP)
                .setRootView(menu.getContentView())
                .setTransparent(true)

                .setDimAmount(0)
                .setOffsetX(Util.dipToPixel2(getActivity(), 3))
                .setOffsetY(Util.dipToPixel2(getActivity(), 6))
                .setWindowWidth(Util.dipToPixel(getContext(), 140))
                .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                    @Override
                    public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                        // 82 is the value of KeyEvent.KEYCODE_MENU. Releasing the menu key while
                        // the popup is open closes it.
                        final int keyActionMenu = 82;
                        if (event.getKeyCode() == keyActionMenu
                                && KeyEvent.ACTION_UP == event.getAction()) {
                            if (mPopupDialog != null) {
                                mPopupDialog.dismiss();
                            }
                            return true;
                        }
                        return false;
                    }
                }).create();
        // Clearing the field on dismiss lets the next onMenuOpened build a fresh dialog.
        mPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPopupDialog = null;
            }
        });
        if (!mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "select");
        map.put("block_type", "tab");
        map.put("block_name", mPagerAdapter.getPageTitle(getCurrentPageIndex()).toString());
        map.put("block_id", "");
        map.put("block_pos", getCurrentPageIndex()+1+"");
        BEvent.clickEvent(map, true, null);
        return true;
    }

 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 4 and 37120 are the reader's return codes. Both codes run the closing cover
        // animation on return.
        if (requestCode == 4 || requestCode == 37120) {
            finishOpenAnimation();
        }
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden while the search box still exists, before the base class tears
        // down.
        hideSoftInput();

        super.onDestroy();
    }

    @Override
    public boolean canRecyle() {
        // Tells the base class this fragment must not be recycled.
        return false;
    }

    @Override
    public void onResume() {
        mPageType = "书架";
        mPage = "云书架";
        // mResumed is set again here, so status taps work after returning from the reader.
        mResumed = true;
        super.onResume();

        // The pending book is refreshed once and cleared, so later resumes do not refresh it
        // again.
        if (mPendingBook != null) {
            mPresenter.refreshBook(mPendingBook);
            mPendingBook = null;
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void onPrepareHook() {}

    public int getSortType() {
        return mSortType;
    }

    public int getFilterState() {
        return mFilterState;
    }

    public int getReserveSort() {
        return mReserveSort;
    }

    public int getShelfFilterType() {
        return mShelfFilterType;
    }

    /**
     * Handles this screen's message codes and passes the rest to the base class. 122 and 124
     * report a download finished with success or failure, 920001 carries success in arg1, and
     * 70000 deletes a file by path, with a null path becoming an empty string.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;

        switch (msg.what) {
            case 122:
                updateDownloadStatus((String) msg.obj, true);
                handled = true;
                break;
            case 124:
                updateDownloadStatus((String) msg.obj, false);
                handled = true;
                break;
            // Returning from reading with this code re-enables item taps and plays the closing
            // cover animation.
            case 920045: {
                mResumed = true;
                finishOpenAnimation();
                handled = true;
                break;
            }
            case 920001: {
                updateDownloadStatus((String) msg.obj, msg.arg1 == 1);
                handled = true;
                break;
            }
            case 70000:
                deleteBookFile(msg.obj == null ? "" : (String) msg.obj);
                handled = true;
                break;
            case 920016: {
                Object o = msg.obj;
                // The instanceof check already rejects null. Objects that are neither a CloudBook
                // nor a reserve item are ignored but still count as handled.
                if (null != o && o instanceof CloudBookInfo) {
                    if (o instanceof CloudBook) {
                        CloudBook changedBook = (CloudBook) o;
                        // A bought book no longer matches the unpurchased filter, so it leaves
                        // that list. It is then marked as an asset and saved to the database.
                        if (mFilterState == FILTER_UNPURCHASED) {
                            mAllAdapter.removeBook(changedBook);
                        }
                        List<CloudBook> resultList = new ArrayList<>();
                        changedBook.mIsAsset = 1;
                        resultList.add(changedBook);
                        CloudBookDatabase.getInstance().insertOrReplaceBooks(resultList);
                    } else if (o instanceof CloudReserveBean.CloudReserveItem) {
                        CloudReserveBean.CloudReserveItem changedReserve = (CloudReserveBean.CloudReserveItem) o;
                        // Bought: the buy button label is cleared.
                        changedReserve.bottom = "";
                    }
                }
                handled = true;
                break;
            }
        }

        if (!handled) {
            return super.handleMessage(msg);
        }

        return true;
    }

    /**
     * Positions other than 0 and 1 use page 0's EmptyUI. A null EmptyUI is ignored.
     */
    public void showLoading(int position) {
        EmptyUI emptyUI = mEmptyUI0;
        if (position == 0) {
            emptyUI = mEmptyUI0;
        } else if(position == 1) {
            emptyUI = mEmptyUI1;
        }

        if (emptyUI == null) {
            return;
        }

        emptyUI.onLoading();
    }

    /**
     * Only pages 0 and 1 have lists. Any other position does nothing.
     */
    public void scrollPageToTop(int position) {
        switch (position) {
            case 0:
                if (mFirstListView != null) {
                    mFirstListView.setSelection(0);
                }
                break;

            case 1:
                if (mSecondListView != null) {
                    mSecondListView.setSelection(0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Looks only at page 0's visible rows and updates the first row whose book path matches, then
     * returns. A path that is not on screen changes nothing.
     */
    public void updateDownloadStatus(String filePath, boolean success) {
        ListView listView = mFirstListView;
        CloudListAdapter adapter = mAllAdapter;
        if (adapter == null) {
            return;
        }

        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            CloudBook book = (CloudBook) child.getTag();
            if (book != null && book.getFilePath().equals(filePath)) {
                    // A serial epub becomes status 4 on success and 1 on failure. Any other book
                    // becomes 4, unless the download failed and the download manager has info, in
                    // which case its status is copied.
                    if (book.isEpubSerial()) {
                        if (success) {
                            book.mDownStatus = 4;
                        } else {
                            book.mDownStatus = 1;
                        }
                    } else {
                        DOWNLOAD_INFO info = FeeDownloadManager.getInstance().getDownloadInfo(filePath);
                        book.mDownStatus = 4;
                        if (!success && info != null) {
                            book.mDownStatus = info.downloadStatus;
                        }
                    }


                CloudListAdapter.ViewHolder holder = (CloudListAdapter.ViewHolder) child.getTag(R.id.tag_key);
                if (holder != null) {
                    // The row is removed only on page 0 when mFilterState equals getSearchScope(),
                    // which is 3 there, the same value as FILTER_NOT_IN_SHELF. Otherwise the row
                    // at the holder's position is updated in place.
                    if (getCurrentPageIndex() == 0 && mFilterState == getSearchScope()) {
                        adapter.removeBook(book);
                    } else {
                        adapter.updateItem(holder.position, book);
                    }
                }
                return;
            }
        }
    }
    
    public void onReserveLoaded(CloudReserveBean reserve, boolean success) {

    }


    /**
     * Drops a reserve response whose id differs from reserveRequestId before handing it on.
     */
    public void onReserveDataLoaded(CloudReserveBean reserve, boolean success, int requestId) {
        if (requestId != reserveRequestId) {
            return;
        }

        onReserveLoaded(reserve, success);
    }

    /**
     * Drops stale responses first. On success with data, the guide overlay shows only while page
     * 0's EmptyUI is still visible, then the adapter is filled and the footer added.
     */
    public void onBookListLoaded(Cursor cursor, List books, boolean success, int requestId) {
        if (requestId != bookRequestId) {
            return;
        }

        boolean isNoData = (null == books || books.size() == 0);
        if (success && !isNoData) {
            if (mEmptyUI0 != null && !mEmptyUI0.isHide()) {
                showGuideOverlay();
            }
            mAllAdapter.setData(books);
            addFooterTip(mFirstListView);
        }
        // Runs for every accepted response. On failure or no data the adapter keeps its old rows,
        // but the list itself is hidden.
        updateEmptyState(0, mPage0Container, mEmptyUI0, success, isNoData);
    }

    /**
     * Same flow as onBookListLoaded for the album page, filtered by albumRequestId, with no guide
     * overlay.
     */
    public void onShelfDataLoaded(List<CloudBookInfo> books, boolean success, boolean del, int requestId) {
        if (requestId != albumRequestId) {
            return;
        }

        boolean isNoData = (null == books || books.size() == 0);
        if (success && !isNoData) {
            // The album page only ever receives albums.
            mSecondAdapter.setData((List<Album>) (List<?>) books);
            addFooterTip(mSecondListView);
        }
        updateEmptyState(1, mPage1Container, mEmptyUI1, success, isNoData);
    }

    /**
     * Fixed page label passed to the shelf-click tracker calls.
     */
    public String getPageTypeName() {
        return "书籍";
    }

    /**
     * Reports the progress of a shelf add. mDownloadListener acts on status 1 (refresh) and 2
     * (done).
     */
    public interface OnDownloadStatusListener {

        void onStatusChanged(int status);
    }

}
