/*
 * Hosts a management screen with a title bar, a tab strip and a view pager that shows two
 * SubscribeListFragment pages. onCreateView inflates the layout, then onViewCreated calls initView
 * to look up the views and create pagerAdapter, the state that the other methods share. Each page
 * gets this fragment as its type listener, so a type change on one page reloads every page that
 * has been created. Pause, resume and stop are passed on only to the adapter's current page.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.adapter.FragmentPagerAdapter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ClassCache;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

public class SubscribeMgrFragment extends BaseFragment implements SubscribeListFragment.TypeChangeListener {

    private TitleBar titleBar;
    private TabStripView tabStrip;
    private ZYViewPager viewPager;
    /**
     * Assigned only in initView, so it stays null until the view has been created; the lifecycle
     * methods check for null because of this.
     */
    private FragmentPagerAdapter pagerAdapter;

    private void initView() {
        // 10dp converted to pixels and later used as the bottom offset of the tab indicator.
        int dp10 = Util.dipToPixel2(10);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabStrip = (TabStripView) findViewById(R.id.tab_strip_selections);
        viewPager = (ZYViewPager) findViewById(R.id.view_pager);

        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // A click on the title bar only records a tracking event and does nothing else.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        titleBar.setTitle("追更提醒管理");

        // getCount is fixed at 2, so pages are created with ids 0 and 1; each new page registers
        // this fragment as its TypeChangeListener, which is how onTypeChanged receives the
        // changes.
        viewPager.setAdapter(pagerAdapter = new FragmentPagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public BaseFragment createFragment(int id) {
                SubscribeListFragment fragment = SubscribeListFragment.newInstance(id);
                fragment.setTypeListener(SubscribeMgrFragment.this);
                return fragment;
            }
        });

        tabStrip.setIndicatorInterpolatorLinear();
        tabStrip.setIndicatorBottomOffset(dp10);
        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int id) {
                // Id 0 gets the first title and any other id gets the second, which covers both
                // pages because there are only two.
                if (id == 0) {
                    return "已开启提醒";
                }
                return "未开启提醒";
            }
        });
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tabStripView, int id) {
                // A tab tap moves the pager to the page with the same id; the setViewPager binding
                // below keeps the strip in step when the user swipes instead.
                viewPager.setCurrentItem(id);
            }
        });

        //绑定ViewPager
        tabStrip.setViewPager(viewPager);
    }

    public static SubscribeMgrFragment newInstance() {
        SubscribeMgrFragment fragment = new SubscribeMgrFragment();
        return fragment;
    }

    /**
     * Walks every page index up to getCount; getHolder can return null for a page that has no
     * holder yet, so that page is skipped. Pages that exist are reloaded only if they are
     * SubscribeListFragment instances.
     */
    @Override
    public void onTypeChanged(int type) {
        //切换type后，所有的fragment都需要刷新
        int total = pagerAdapter.getCount();
        for (int i = 0; i < total; i++) {
            ClassCache holder = pagerAdapter.getHolder(i);
            if (holder != null) {
                BaseFragment fragment = holder.getCurrentFragment();
                if (fragment instanceof SubscribeListFragment) {
                    SubscribeListFragment frag = (SubscribeListFragment) fragment;
                    frag.reloadData();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's returned view is attached to the container
        // by the framework, not by the inflater.
        return inflater.inflate(R.layout.layout_tab_viewpager, container, false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the pager's current page is paused here; other cached pages receive no call.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onPause();
        }
    }

    @Override
    public void onResume() {
        // These fields are set before super.onResume runs, so their values are already in place
        // when the base class resumes.
        mPageType = "书架";
        mPage = getFragmentScreenName();

        super.onResume();

        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run after inflation because it looks up its views by id in the layout
        // created by onCreateView.
        initView();
    }


    @Override
    protected String getFragmentTitle() {
        return "追更提醒管理";
    }

    /**
     * Returns the same string as the title; onResume also copies this value into mPage.
     */
    @Override
    protected String getFragmentScreenName() {
        return "追更提醒管理";
    }
}
