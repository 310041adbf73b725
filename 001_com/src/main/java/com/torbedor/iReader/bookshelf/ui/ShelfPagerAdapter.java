/*
 * Hosts the bookshelf channels in a ViewPager using fragments that are created and driven by hand.
 * For each channel it builds a fragment by sortIndex, writes host, parent and view fields
 * reflectively, runs the lifecycle callbacks itself, and returns the fragment's view as the page
 * object. Each Channel keeps its fragment in mFragmentClient, which instantiateItem reuses.
 * destroyItem either detaches the view and keeps the fragment alive, or caches and tears it down,
 * depending on canRecyle. setPrimaryItem moves pause/stop and start/resume from the previously
 * visible fragment to the new one.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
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

public class ShelfPagerAdapter extends PagerAdapter {
    /**
     * Built by ChannelTabs.buildChannels and rebuilt in reload; pager positions index straight
     * into it.
     */
    private ArrayList<Channel> channels;
    private PageListener pageListener;
    private BaseFragment parentFragment;
    /**
     * Fragment most recently made primary in setPrimaryItem; null until the first call.
     */
    private BaseFragment currentFragment;

    public ShelfPagerAdapter(BaseFragment parent, ViewPager pager) {
        this.parentFragment = parent;
        this.channels = ChannelTabs.buildChannels();
        // Builds page 0 immediately, so the first channel's fragment and view exist before the
        // pager asks for them. This requires at least one channel.
        instantiateItem(pager, 0);
    }

    /**
     * sortIndex 0 and 1 map to fixed fragment classes, and 2 goes through PageRouter with
     * channel.url. Any other index, or a null router result, falls back to WebFragment with the
     * same bundle. That bundle carries the two extras only for index 2 and is empty otherwise.
     */
    private BaseFragment createFragment(Channel channel) {
        Bundle bundle = new Bundle();
        BaseFragment result = null;
        switch (channel.sortIndex) {
            case 0:
                result = new BookShelfFragment();
                break;
            case 1:
                result = new SerialFAVFragment();
                break;
            case 2:
                bundle.putString("previous_page", "阅读记录_书架");
                bundle.putBoolean("showTitleBarStyle", false);
                result = PageRouter.newFragment(channel.url, bundle);
                break;
            default:
                break;
        }

        if (result == null) {
            result = WebFragment.newInstance(bundle);
        }

        return result;
    }

    private void attachFragment(BaseFragment fragment, Bundle savedInstanceState) {
        CoverFragmentManager cfm = parentFragment.getCoverFragmentManager();
        fragment.setCoverFragmentManager(cfm);
        // The fragment is given a host callback bound to the main looper whose onGetHost returns
        // null, together with its parent and a child manager view model. All of these fields are
        // written before any lifecycle callback runs, so the callbacks see them already set.
        FragmentHostCallback mockHostCallback = new FragmentHostCallback(parentFragment.getContext(), new Handler(Looper.getMainLooper()), 0) {
            @Nullable
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", mockHostCallback);
        Util.setField(fragment, "mParentFragment", parentFragment);
        Util.setField(fragment.getChildFragmentManager(), "mHost", mockHostCallback);
        FragmentManager childManager = fragment.getChildFragmentManager();
        Util.setFragmentManagerViewModel(childManager);
        // Calls the lifecycle methods in framework order. cfm's context must be an Activity
        // because of the cast, and onCreateView receives no container.
        fragment.onAttach((Activity) cfm.getContext());
        fragment.onCreate(savedInstanceState);
        View page = fragment.onCreateView(LayoutInflater.from(cfm.getContext()), null, null);
        // For a WebFragment, the page view replaces what onCreateView returned. An OnlineCoverView
        // is reduced to its main web view. Either one is taken off its old parent so it can be
        // wrapped.
        if (fragment instanceof WebFragment) {
            page = ((WebFragment) fragment).getPageView();
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        }
        if (page instanceof OnlineCoverView) {
            page = ((OnlineCoverView) page).getMainWebView();
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        }
        page.setBackgroundDrawable(null);
        page = FragmentViewWrapper.wrap(page);
        // Stored as mView, so later getView calls return the wrapped view and getFragmentView
        // stays consistent with what the pager holds.
        Util.setField(fragment, "mView", page);
        fragment.onViewCreated(page, savedInstanceState);
        fragment.onActivityCreated(savedInstanceState);
        fragment.setParentCallbak(parentFragment);
    }

    /**
     * Runs only when restoring saved state. It measures the page exactly to the container's
     * measured size and lays it out at the origin before onViewStateRestored. For example, a
     * 1080x1920 container gives a 1080x1920 page at (0,0). Any Throwable is ignored.
     */
    private void measureAndLayout(BaseFragment fragment, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        try {
            int width = container.getMeasuredWidth();
            int height = container.getMeasuredHeight();
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            View view = getFragmentView(fragment);
            view.setLayoutParams(lp);
            view.measure(childWidthSpec, childHeightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            fragment.onViewStateRestored(savedInstanceState);
        } catch (Throwable e) {
        }
    }

    /**
     * Views not in the container are ignored. If the channel's fragment cannot be recycled, its
     * view is only detached from the pager and keeps its state for a later attachViewToParent.
     * Otherwise the view is removed, the fragment is handed to cacheFragment and torn down from
     * onDetach through onDestroy, and the channel forgets it.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            View child = (View) object;
            int indexOfChild = container.indexOfChild(child);
            if (indexOfChild == -1) {
                return;
            }
            if (child.getParent() != null) {
                if (channels != null && channels.size() > position) {
                    Channel channel = channels.get(position);
                    if (channel != null && channel.mFragmentClient != null
                            && channel.mFragmentClient.getFragment() != null) {
                        BaseFragment fragment = channel.mFragmentClient.getFragment();
                        if (!fragment.canRecyle()) {
                            container.clearChildFocus(child);
                            ((InterceptScrollViewPager) container).detachViewFromParent(child);
                            ViewCompat.postInvalidateOnAnimation(container);
                            ViewCompat.postInvalidateOnAnimation(child);
                        } else {
                            container.removeView(child);
                            if (fragment.canRecyle() == true) {
                                if (fragment instanceof WebFragment) {
                                    if (((WebFragment) fragment).getWebView() != null) {
                                        ((WebFragment) fragment).getWebView().clearScrollContainersListener();
                                    }
                                }
                                channel.mFragmentClient.cacheFragment(fragment);
                                fragment.onDetach();
                                fragment.onPause();
                                fragment.onStop();
                                fragment.onDestroyView();
                                fragment.onDestroy();

                            }
                            // With no fragment stored, the next instantiateItem for this position
                            // creates a new one and attaches it with the client's saved bundle.
                            channel.mFragmentClient.setFragment(null);
                        }
                    }
                }
            } else {
                container.clearChildFocus(child);
                ((InterceptScrollViewPager) container).detachViewFromParent(child);
                ViewCompat.postInvalidateOnAnimation(container);
                ViewCompat.postInvalidateOnAnimation(child);
            }
        }
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Anything not found in channels reports POSITION_NONE, so notifyDataSetChanged makes the
        // pager destroy it and instantiate the position again.
        if (channels != null && channels.contains(object)) {
            return super.getItemPosition(object);
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (channels != null && channels.size() > position) {
            return channels.get(position).name;
        }
        return "";
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // position must be within channels. A stored fragment is reused; otherwise a new one is
        // created, attached with the old client's saved bundle, and wrapped in a new ClassCache.
        Channel channel = channels.get(position);
        BaseFragment baseFragment = null;
        Bundle saveState = null;
        if (channel.mFragmentClient != null) {
            baseFragment = channel.mFragmentClient.getFragment();
            saveState = channel.mFragmentClient.getSavedBundle();
        }
        if (baseFragment == null) {
            baseFragment = createFragment(channel);
            attachFragment(baseFragment, saveState);
            channel.mFragmentClient = new ClassCache(baseFragment);
        }
        View fragmentView = getFragmentView(baseFragment);
        if (fragmentView.getParent() != null) {
            ((ViewGroup) (fragmentView.getParent())).removeView(fragmentView);
        }
        // Sets the progress indicator offset to the toolbar height, plus the status bar when it is
        // transparent, with the end 20dp lower. For example, 144px plus 72px gives 216, and the
        // end is 216+60=276 at density 3.
        if (fragmentView instanceof ProgressWebView) {
            int offsetTop = PluginRely.getDimen(R.dimen.book_library_tool_bar_height);
            if (((ActivityBase) parentFragment.getActivity()).isTransparentStatusBarAble()) {
                offsetTop += Util.getStatusBarHeight();
            }
            int offsetEnd = offsetTop + Util.dipToPixel(baseFragment.getContext(), 20);
            ((ProgressWebView) fragmentView).setProgressViewOffset(true, offsetTop, offsetEnd);
        }
        // A view with no pending layout request, such as one detached by destroyItem, is
        // reattached without the layout request that addView triggers. Otherwise it is added
        // normally and, when restoring, measured by hand.
        if (!fragmentView.isLayoutRequested()) {
            InterceptScrollViewPager ivp = (InterceptScrollViewPager) container;
            ivp.attachViewToParent(fragmentView, -1, fragmentView.getLayoutParams());
            ViewCompat.postInvalidateOnAnimation(container);
            ViewCompat.postInvalidateOnAnimation(fragmentView);
        } else {
            container.addView(fragmentView);
            measureAndLayout(baseFragment, container, saveState);
        }
        if (pageListener != null) {
            pageListener.onPageInstantiated(position);
        }

        return fragmentView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Chooses the same view that attachFragment settled on, and the pager keys pages by this
     * object, so isViewFromObject compares identity.
     */
    public View getFragmentView(BaseFragment fragment) {
        if (fragment instanceof WebFragment) {
            return ((WebFragment) fragment).getPageView();
        } else {
            View v = fragment.getView();
            if (v instanceof OnlineCoverView) {
                return ((OnlineCoverView) v).getMainWebView();
            }
            return v;
        }
    }

    /**
     * Tears down every channel's live fragment, then discards the old channel list, so none of its
     * fragments are reused. Page 0 is built again before notifyDataSetChanged.
     */
    public void reload(ViewPager container) {
        if (channels != null && channels.size() > 0) {
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (channel != null && channel.mFragmentClient != null
                        && channel.mFragmentClient.getFragment() != null) {
                    destroyItem(container, i, channel.mFragmentClient.getFragment().getView());
                }
            }
        }
        channels = ChannelTabs.buildChannels();
        instantiateItem(container, 0);
        notifyDataSetChanged();
    }

    /**
     * Matches the first channel whose fragment is old by identity, swaps in the replacement, and
     * attaches it without saved state. Nothing happens if no channel holds old.
     */
    public void replaceFragment(BaseFragment old, BaseFragment replacement) {
        if (channels == null) return;
        for (Channel channel : channels) {
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() == old) {
                channel.mFragmentClient.setFragment(replacement);
                attachFragment(replacement, null);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Takes the fragment from a ProgressWebView page when it reports a BaseFragment, otherwise
        // from the channel at position.
        BaseFragment fragment = null;
        if (object instanceof ProgressWebView && ((ProgressWebView) object).getWebView() != null
                && ((ProgressWebView) object).getWebView().getFragment() instanceof BaseFragment) {
            fragment = (BaseFragment) ((ProgressWebView) object).getWebView().getFragment();
        } else {
            if (channels != null && channels.size() > 0
                    && channels.get(position) != null && channels.get(position).mFragmentClient != null) {
                fragment = channels.get(position).mFragmentClient.getFragment();
            }
        }
        // The callbacks run only while the container is shown, but currentFragment is updated
        // either way. A switch made while hidden therefore gives neither fragment pause or resume
        // calls.
        if (fragment != currentFragment) {
            if (currentFragment != null && container.isShown()) {
                currentFragment.onPause();
                currentFragment.onStop();
            }
            if (null != fragment && container.isShown()) {
                fragment.onStart();
                fragment.onResume();
            }
            currentFragment = fragment;
            container.clearDisappearingChildren();
        }
    }

    /**
     * Called after each instantiateItem with its position. The constructor's page-0 call happens
     * before a listener can be set, so it is not reported; reload's call is.
     */
    public interface PageListener {
        void onPageInstantiated(int pos);
    }

}
