/*
 * Pages the bookshelf ViewPager over the channels built by ChannelTabs, creating each page's
 * fragment by hand instead of through a fragment transaction. instantiateItem reuses the fragment
 * cached in the channel's ClassCache, or creates one and drives its attach, create, view and
 * activity-created callbacks in initFragment. The page object is the fragment's view, not the
 * fragment. destroyItem either detaches that view to keep it alive or tears the fragment down
 * after saving its state into the cache. setPrimaryItem moves start/resume and pause/stop between
 * the old and new current fragments, and the constructor builds page 0 at once.
 */
package com.torbedor.iReader.bookshelf.ui2.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookshelf.ui2.BookShelfFragment;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ClassCache;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;
import com.torbedor.iReader.ui.view.InterceptScrollViewPager;

import java.util.ArrayList;

import app.bookshelf.ChannelTabs;

/**
 * 书架ViewPager适配器
 */

public class ShelfPagerAdapter extends PagerAdapter {

    /**
     * Host fragment whose cover fragment manager, context and activity every page fragment is
     * attached to.
     */
    private BaseFragment mFragment;
    /**
     * Fragment last made current by setPrimaryItem; null until the first call.
     */
    private BaseFragment primary;
    private ArrayList<Channel> mChannels;
    private PositionListener mListener;

    public ShelfPagerAdapter(BaseFragment fragment, ViewPager viewPager) {
        mFragment = fragment;
        mChannels = ChannelTabs.buildChannels();

        // Builds the first page up front, so its fragment exists and its view sits in the pager
        // before any other adapter callback runs.
        instantiateItem(viewPager, 0);
    }

    /**
     * sortIndex 0 gives the shelf fragment, and 2 routes the channel url with a bundle of page
     * flags. Any other index, or a null router result, falls back to a WebFragment built from the
     * same bundle, which is empty unless the index was 2.
     */
    private BaseFragment createFragment(Channel c) {

        Bundle b = new Bundle();
        BaseFragment ret = null;
        switch (c.sortIndex) {
            case 0:
                ret = new BookShelfFragment();
                break;
            case 2:
                b.putString("previous_page", "阅读记录_书架");
                b.putBoolean("showTitleBarStyle", false);
                ret = PageRouter.createFragment(c.url, b);
                break;
        }

        if (ret == null)
            ret = WebFragment.newInstance(b);
        return ret;
    }

    /**
     * These fragments never go through a FragmentManager. The method therefore stores a
     * main-looper host, the parent fragment and later the wrapped view in the fragment's fields by
     * name, then calls the lifecycle methods in their usual order. b is the state saved by
     * destroyItem, or null for a fresh fragment.
     */
    private void initFragment(BaseFragment fragment, Bundle b) {
        BaseFragment parent = mFragment;
        CoverFragmentManager coverFragmentManager = parent.getCoverFragmentManager();
        fragment.setCoverFragmentManager(coverFragmentManager);
        FragmentHostCallback host = new FragmentHostCallback(parent.getContext(), new Handler(Looper.getMainLooper()), 0) {

            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", host);
        Util.setField(fragment, "mParentFragment", parent);
        fragment.onAttach((Activity) coverFragmentManager.getContext());
        fragment.onCreate(b);
        View view = fragment.onCreateView(LayoutInflater.from(coverFragmentManager.getContext()), null, null);
        // For web fragments and cover views, the inner content view or main web view is the view
        // that gets paged, so it is pulled out of its current parent first; a view can have only
        // one parent.
        if (fragment instanceof WebFragment) {
            view = ((WebFragment) fragment).getContentView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        if (view instanceof OnlineCoverView) {
            view = ((OnlineCoverView) view).getMainWebView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // The view is wrapped before it is stored as the fragment's view, so onViewCreated
        // receives the same wrapper.
        view.setBackgroundDrawable(null);
        ViewGroup wrapper = FragmentViewWrapper.wrap(view);
        Util.setField(fragment, "mView", wrapper);
        fragment.onViewCreated(wrapper, b);
        fragment.onActivityCreated(b);
        fragment.setParentCallbak(parent);
    }

    /**
     * Runs only when restoring saved state: the view is measured and laid out at the container's
     * exact size before onViewStateRestored, so the restore works on a sized view. Any error here
     * is swallowed.
     */
    private void measureAndLayout(final BaseFragment fragment, final ViewGroup container, Bundle b) {

        if (b == null)
            return;

        try {
            final int w = container.getMeasuredWidth();
            final int h = container.getMeasuredHeight();
            final int wMS = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
            final int hMS = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            View v = getFragmentView(fragment);
            v.setLayoutParams(lp);
            v.measure(wMS, hMS);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            fragment.onViewStateRestored(b);
        } catch (Throwable e) {

        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // object is the view returned by instantiateItem; anything else, or a view that is no
        // longer a child of the container, is ignored.
        if (!(object instanceof View))
            return;

        View v = (View) object;

        if (container.indexOfChild(v) == -1)
            return;

        // A view still listed as a child but without a parent is detached again rather than
        // removed.
        if (v.getParent() == null) {
            container.clearChildFocus(v);
             ((InterceptScrollViewPager) container).detachViewFromParent(v);
            ViewCompat.postInvalidateOnAnimation(container);
            ViewCompat.postInvalidateOnAnimation(v);
            return;
        }
        if (mChannels == null || mChannels.size() <= position)
            return;
        Channel c = mChannels.get(position);

        if (c == null || c.mFragmentClient == null || c.mFragmentClient.getFragment() == null)
            return;

        BaseFragment fragment = c.mFragmentClient.getFragment();
        // A non-recyclable fragment keeps its view and state: the view is only detached, so the
        // next instantiateItem reattaches it without recreating the fragment.
        if (!fragment.canRecyle()) {
            container.clearChildFocus(v);
             ((InterceptScrollViewPager) container).detachViewFromParent(v);
            ViewCompat.postInvalidateOnAnimation(container);
            ViewCompat.postInvalidateOnAnimation(v);
            return;
        }

        // Recyclable fragment: the view is removed, its state is saved into the channel cache and
        // the teardown callbacks run. Clearing the cached fragment afterwards makes
        // instantiateItem rebuild it from that saved state.
        container.removeView(v);

        if (fragment.canRecyle()) {
            // The web view's scroll container listener is cleared before teardown.
            if (fragment instanceof WebFragment && ((WebFragment) fragment).getWebView() != null) {

                ((WebFragment) fragment).getWebView().clearScrollContainersListener();
            }

            c.mFragmentClient.saveState(fragment);
            fragment.onDetach();
            fragment.onPause();
            fragment.onStop();
            fragment.onDestroyView();
            fragment.onDestroy();
        }

        c.mFragmentClient.setFragment(null);
    }

    @Override
    public int getCount() {
        return mChannels == null ? 0 : mChannels.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE unless the object is contained in the channel list, so on
        // notifyDataSetChanged the pager drops and re-creates such pages.
        return mChannels != null && mChannels.contains(object) ? super.getItemPosition(object) : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (mChannels != null && mChannels.size() > position) {
            Channel channel = mChannels.get(position);
            return channel.name;
        }
        return "";
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        Channel c = mChannels.get(position);

        Bundle b = null;
        BaseFragment fragment = null;

        // A cached fragment is reused as it is; otherwise the saved state, possibly null, is read
        // so a new fragment can start from it.
        if (c.mFragmentClient != null) {
            fragment = c.mFragmentClient.getFragment();
            b = c.mFragmentClient.getSavedState();
        }

        if (fragment == null) {

            fragment = createFragment(c);
            initFragment(fragment, b);
            c.mFragmentClient = new ClassCache(fragment);
        }
        View v = getFragmentView(fragment);

        // A view still attached elsewhere is removed first, since it can have only one parent.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        // Refresh indicator range: it starts at the tool bar height, plus the status bar height
        // when the activity draws under the status bar, and ends 20dp lower. For example, a 48px
        // bar and a 24px status bar give a start of 72px.
        if (v instanceof ProgressWebView) {
            //顶部tab 高度
            int top = PluginRely.getDimen(R.dimen.book_library_tool_bar_height);
            //是否是沉浸式
            boolean isTransparentStatusBarAble = ((ActivityBase) mFragment.getActivity()).isTransparentStatusBarAble();
            if (isTransparentStatusBarAble) {
                top += Util.getStatusBarHeight();
            }
            ((ProgressWebView) v).setProgressViewOffset(true, top, top + Util.dipToPixel(fragment.getContext(), 20));
        }
        // A view with no pending layout request is reattached directly without a relayout;
        // otherwise it is added normally and, when saved state exists, measured and restored.
        if (!v.isLayoutRequested()) {
            ( (InterceptScrollViewPager)container).attachViewToParent(v, -1, v.getLayoutParams());
            ViewCompat.postInvalidateOnAnimation(container);
            ViewCompat.postInvalidateOnAnimation(v);
        } else {
            container.addView(v);
            measureAndLayout(fragment, container, b);
        }
        // Not called for the constructor's page, since no listener can be set before the
        // constructor returns.
        if (mListener != null)
            mListener.onPosition(position);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public ArrayList<Channel> getChannels() {
        return mChannels;
    }

    public BaseFragment getPrimaryFragment() {
        return primary;
    }

    /**
     * Returns the same view that instantiateItem pages: a web fragment's content view, the main
     * web view inside a cover view, or otherwise the fragment's own view.
     */
    public View getFragmentView(BaseFragment f) {

        View ret;

        if (f instanceof WebFragment) {
            ret = ((WebFragment) f).getContentView();

        } else {
            ret = f.getView();
            if (ret instanceof OnlineCoverView) {
                ret = ((OnlineCoverView) ret).getMainWebView();
            }
        }

        return ret;
    }

    /**
     * Swaps the fragment cached for the first channel that holds from, initializes the new one
     * without saved state and refreshes the pager; from itself gets no teardown calls here.
     */
    public void replaceFragment(BaseFragment from, BaseFragment to) {

        if (mChannels == null)
            return;

        for (Channel c : mChannels) {

            if (c.mFragmentClient != null && c.mFragmentClient.getFragment() == from) {
                c.mFragmentClient.setFragment(to);
                initFragment(to, null);
                notifyDataSetChanged();
                break;
            }
        }

    }

    public void setListener(PositionListener listener) {
        mListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        BaseFragment currentFragment = null;
        // The current fragment comes from the web view's own fragment when the page is a progress
        // web view, and otherwise from the channel's cache.
        if (object instanceof ProgressWebView && ((ProgressWebView) object).getWebView() != null){
            currentFragment = ((ProgressWebView) object).getWebView().getFragment();
        }else if (mChannels!=null && mChannels.size()>0  && mChannels.get(position)!=null && mChannels.get(position).mFragmentClient!=null){
            currentFragment = mChannels.get(position).mFragmentClient.getFragment();
        }

        if (currentFragment != primary) {

            // Lifecycle calls happen only while the container is shown, but primary is updated
            // anyway, so a switch made while hidden sends no pause or resume to either fragment.
            if (primary != null && container.isShown()) {
                primary.onPause();
                primary.onStop();
            }

            if (currentFragment != null && container.isShown()) {
                currentFragment.onStart();
                currentFragment.onResume();
            }

            primary = currentFragment;
            container.clearDisappearingChildren();
        }
    }

    public interface PositionListener {

        void onPosition(int position);
    }
}
