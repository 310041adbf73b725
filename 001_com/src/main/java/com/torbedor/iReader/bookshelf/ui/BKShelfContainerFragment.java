/*
 * Hosts the bookshelf pages in a ZYViewPager through a ShelfPagerAdapter, with a TabStripView for
 * page titles and a toolbar of search, more and edit icons. Back presses, fragment results,
 * lifecycle callbacks and the handler are passed on to the adapter's current page. Toolbar clicks
 * do not act here; each one is sent as an app-wide message through APP. The adapter and all views
 * are null until onViewCreated runs, so the forwarding methods check the adapter before using it.
 * Selecting a page switches which icons show and schedules a refresh of the read-history page.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.bookshelf.presenter.BkShelfContainerPresenter;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookshelf.coldread.FileItemClickListener;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 书架主页面
 */
public class BKShelfContainerFragment extends BaseBKShelfContainerFragment<BkShelfContainerPresenter> implements View.OnClickListener, FileItemClickListener {

    private View                 toolSearchButton;//搜索按钮背景
    private ZYViewPager          viewPager;//ViewPager
    /**
     * Created in onViewCreated; the lifecycle forwarders below treat null as "no pages yet" and
     * skip forwarding.
     */
    private ShelfPagerAdapter    pagerAdapter;//适配器
    private LinearLayout         toolbarLayout;//Toolbar
    private TabStripView         tabStrip;//TAB
    private ImageView            searchMenu;//搜索按钮图标
    private ImageView            moreMenu;//更多按钮
    private ImageView            editMenu;//编辑按钮
    private TextView             searchWordView;

    /**
     * The presenter is set at construction, so it exists before any lifecycle callback runs.
     */
    public BKShelfContainerFragment() {

        setPresenter(new BkShelfContainerPresenter(this));
    }

    /**
     * Returns the visible page's handler, so messages sent to this container's handler reach that
     * page; falls back to the container's own handler when there is no adapter or no current page.
     */
    @Override
    public Handler getHandler() {
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null)
                return pagerAdapter.getCurrentFragment().getHandler();
            else
                return super.getHandler();
        }
        return super.getHandler();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 920046 turns paging on or off: arg1 of 1 allows swiping between pages, any other
        // value blocks it. It is consumed here and never reaches super.
        switch (msg.what) {
            case 920046:
                if (viewPager != null) {
                    viewPager.setCanScroll(msg.arg1 == 1);
                }
                return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Does nothing before onViewCreated, because the adapter does not exist yet.
     */
    @Override
    public void reloadPager() {
        if (pagerAdapter != null) {
            pagerAdapter.reload(viewPager);
        }
    }

    /**
     * The current page decides first, and its answer is returned as-is; the container's own back
     * handling runs only when there is no page.
     */
    @Override
    public boolean onBackPress() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            return pagerAdapter.getCurrentFragment().onBackPress();
        }
        return super.onBackPress();
    }

    /**
     * BaseFragment declares onFragmentResult as protected in another package, so it cannot be
     * called directly on another instance and is invoked through reflection. Reflection failures
     * are only logged, and the container's own handling still runs afterwards.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (viewPager != null && pagerAdapter != null) {
            BaseFragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null) {
                Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class<?>[]{int.class, int.class, Intent.class});
                try {
                    method.invoke(fragment, requestCode, resultCode, data);
                } catch (IllegalAccessException e) {
                    LOG.E("log", e.getMessage());
                } catch (InvocationTargetException e) {
                    LOG.E("log", e.getMessage());
                }
            }
        }

        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // super runs before the page is told, and the same order is used in onPause, onResume,
        // onStart and onStop.
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onResume();
        }
        // The search box shows the last app-wide search key on each resume; an empty key leaves
        // the current text as it is.
        if (searchWordView != null && !TextUtils.isEmpty(APP.mSearchKey)) {
            searchWordView.setText(APP.mSearchKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabStrip != null) {
            // Saves the tab strip's horizontal scroll so onViewStateRestored can put the tabs back
            // at the same offset.
            outState.putInt("TabStripScrollX", tabStrip.getMScrollX());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The go_bookstore_channel argument selects a page once. "书架" goes to page 0, and
            // "readHistory" goes to page 1 only when there is more than one page. The argument is
            // cleared after use so a later onStart does not jump again; any other value leaves the
            // page unchanged.
            String goChannel = bundle.getString("go_bookstore_channel", "");
            if ("书架".equals(goChannel)) {
                bundle.putString("go_bookstore_channel", "");
                viewPager.setCurrentItem(0);
            } else if ("readHistory".equals(goChannel)) {
                bundle.putString("go_bookstore_channel", "");
                if (pagerAdapter.getCount() > 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        }
        // Forwarded after the page switch, so the page that receives onStart is the one now
        // selected.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onStop();
        }
    }

    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned root to the
        // container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bookshelf_wrapper, container, false);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a history refresh that is still pending and removes the listener registered at
        // the end of onViewCreated, so neither outlives the fragment.
        mHelper.getHandler().removeCallbacks(refreshHistoryTask);
        ColdReadIxdaTraMgr.INSTANCE.removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ZYViewPager) findViewById(R.id.Id_shelf_container_viewPage);
        toolbarLayout = (LinearLayout) findViewById(R.id.Id_shelf_toolbar_layout);
        tabStrip = (TabStripView) findViewById(R.id.Id_shelf_tabstrip);
        searchMenu = (ImageView) findViewById(R.id.Id_shelf_menu_search);
        moreMenu = (ImageView) findViewById(R.id.Id_shelf_menu_more);
        editMenu = (ImageView) findViewById(R.id.Id_shelf_menu_edit);
        toolSearchButton = findViewById(R.id.tool_search_button);
        searchWordView = (TextView) findViewById(R.id.Id_search_word);
        searchMenu.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        editMenu.setOnClickListener(this);
        toolSearchButton.setOnClickListener(this);
        // When the activity draws under a transparent status bar, the toolbar is pushed down by
        // the status bar height so it is not covered.
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();
            lp.topMargin = Util.getStatusBarHeight();
            toolbarLayout.setLayoutParams(lp);
        }
        // Page 0 is selected without animation, so the first page shows immediately.
        pagerAdapter = new ShelfPagerAdapter(this, viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
        MainTabDrawable viewPagerDrawable = new MainTabDrawable(Color.WHITE, R.drawable.bookshelf_top_bg, 155);
        viewPager.setBackground(viewPagerDrawable);
        // The background drawable is told whether the page is immersive so it can draw to match.
        viewPagerDrawable.setImmersive(getIsImmersive());

        //TabStripView
        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int position) {
                return pagerAdapter.getPageTitle(position).toString();
            }
        });

        // The pager is attached after the tab provider is set, because the strip gets its titles
        // from the provider.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView view, int position) {
                viewPager.setCurrentItem(position, true);
            }
        });

        //根据所选页切换顶部菜单按钮
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Picks the toolbar icons from the selected channel's sortIndex. 0 shows search
                // and more and hides edit; 2 shows only search; 1 shows only edit. Any other value
                // leaves the icons as they were.
                int sortIndex = pagerAdapter.getChannels().get(position).sortIndex;
                if (sortIndex == 0) {
                    Util.hideView(editMenu);
                    Util.showViews(searchMenu, moreMenu);
                } else if (sortIndex == 2) {
                    Util.hideView(editMenu, moreMenu);
                    Util.showViews(searchMenu);
                } else if (sortIndex == 1) {
                    Util.hideView(searchMenu, moreMenu);
                    Util.showViews(editMenu);
                }
                // The history refresh runs 200 ms after each selection. Every selection posts
                // another one, so fast swiping can queue several.
                mHelper.getHandler().postDelayed(refreshHistoryTask, 200);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Removed again in onDestroy.
        ColdReadIxdaTraMgr.INSTANCE.addListener(this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (tabStrip != null && savedInstanceState != null) {
            // When the key is absent, the current scroll is used as the default, so the strip
            // stays where it is.
            tabStrip.setMScrollX(savedInstanceState.getInt("TabStripScrollX", tabStrip.getMScrollX()));
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A click that comes too quickly after the last one is still tracked but does nothing
        // else.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int resId = v.getId();
        if (resId == R.id.Id_shelf_menu_search || resId == R.id.tool_search_button) {
            // Any pending search message is removed first, so repeated taps leave at most one
            // queued. The search key goes in "searchName" only when it is not empty, and arg1 is
            // 1.
            APP.removeMessage(920044);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(APP.mSearchKey)) {
                bundle.putString("searchName", APP.mSearchKey);
            }
            // The shelf's handler reads the search key from the message data.
            Message message = Message.obtain();
            message.what = 920044;
            message.arg1 = 1;
            message.setData(bundle);
            APP.sendMessage(message);
        } else if (resId == R.id.Id_shelf_menu_more) {
            // As with search, a pending more or edit message is removed before a new one is sent,
            // so only one of each is waiting.
            APP.removeMessage(920043);
            APP.sendEmptyMessage(920043);
        } else if (resId == R.id.Id_shelf_menu_edit) {
            APP.removeMessage(920055);
            APP.sendEmptyMessage(920055);
        }
        // Reached on every path that is not a quick click, so each click is tracked exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 退出编辑模式
    @Override
    public void exitEditMode() {
        // A shelf page has its drag panel cleared and its edit state reset without any check. A
        // history page exits edit mode only when it is editing. Pages of any other type are left
        // alone.
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof BookShelfFragment) {
            BookShelfFragment bookShelfFragment = (BookShelfFragment) fragment;
            bookShelfFragment.showBookDragPanel(null, null);
            bookShelfFragment.resetEditState();
        } else if (fragment instanceof ReadHistoryFragment) {
            ReadHistoryFragment historyFragment = (ReadHistoryFragment) fragment;
            if (historyFragment.isEditing()) {
                historyFragment.exitEditMode();
            }
        }
    }

    @Override
    public void replaceFragment(BaseFragment fragmentOld, BaseFragment fragmentNew) {
        // The adapter is updated after super so the pager's page list matches the swapped
        // fragment.
        super.replaceFragment(fragmentOld, fragmentNew);
        if(null != pagerAdapter){
            pagerAdapter.replaceFragment(fragmentOld,fragmentNew);
        }
    }

    @Override
    public void refreshShelf() {
        // Only a BookShelfFragment page is refreshed; other page types ignore the call.
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof BookShelfFragment) {
            BookShelfFragment refreshFragment = (BookShelfFragment) fragment;
            refreshFragment.refreshBookShelf();
        }
    }

    /**
     * Posted on mHelper's handler from onPageSelected and cancelled in onDestroy. It refreshes the
     * history list only when the current page is a ReadHistoryFragment, and any exception thrown
     * while doing so is caught and ignored.
     */
    private Runnable refreshHistoryTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (pagerAdapter.getCurrentFragment() instanceof ReadHistoryFragment) {
                    ((ReadHistoryFragment) pagerAdapter.getCurrentFragment()).notifyAdapterChanged();
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public BaseFragment getCurrentFragment() {
        // Null before onViewCreated has built the adapter.
        if (pagerAdapter != null) {
            return pagerAdapter.getCurrentFragment();
        }
        return null;
    }

    @Override
    public void refreshPresenterData() {
        // As with refreshShelf, only a BookShelfFragment page receives the call.
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof BookShelfFragment) {
            BookShelfFragment shelfFragment = (BookShelfFragment) fragment;
            shelfFragment.refreshPresenterData();
        }
    }
}
