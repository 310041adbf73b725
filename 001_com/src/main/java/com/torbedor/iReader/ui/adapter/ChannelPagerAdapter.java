/*
 * Feeds a ViewPager with one page per Channel, where each page is a fragment whose lifecycle is
 * driven by hand instead of through FragmentManager transactions. instantiateItem reuses the
 * fragment cached on the channel's mFragmentClient or builds one with createFragment and
 * attachFragment, then adds or reattaches its view to the container. destroyItem either tears the
 * fragment down, saving its state into that cache, or only detaches the view so a later
 * instantiateItem can reattach it without relayout. setPrimaryItem starts and resumes the visible
 * page's fragment and pauses and stops the previous one. The channel list and each channel's
 * mFragmentClient are the state shared between these calls.
 */
package com.torbedor.iReader.ui.adapter;

import android.app.Activity;
import android.os.Build;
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
import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabFragment;
import com.torbedor.iReader.app.URL;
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

public class ChannelPagerAdapter extends PagerAdapter {

    /**
     * Channels with this id get a ContentTabFragment in createFragment, even if they are marked
     * native.
     */
    public static final String SHORT_PLAY_CHANNEL_ID = "IXDATRA01";  //短剧频道
    /**
     * Appended to every web channel URL as the pca query parameter.
     */
    private static final String CHANNEL_VISIT_PCA = "channel-visit";
    /**
     * Below API 19, destroyItem always removes page views and instantiateItem always re-adds them,
     * instead of detaching and reattaching.
     */
    private static final boolean IS_PRE_KITKAT = Build.VERSION.SDK_INT < 19;
    private ArrayList<Channel> channels;
    /**
     * Last fragment started by setPrimaryItem; compared by identity so start/stop runs only when
     * the visible page changes.
     */
    private BaseFragment primaryFragment;
    private PositionListener positionListener;
    /**
     * Supplies the cover fragment manager, context and activity, and becomes the parent fragment
     * of every page.
     */
    private BaseFragment hostFragment;

    public ChannelPagerAdapter(BaseFragment host, ArrayList<Channel> channels) {
        this.hostFragment = host;
        this.channels = channels;
    }

    /**
     * 创建fragment时使用
     *
     * @return fragment
     */
    private BaseFragment createFragment(Channel channel) {
        String webViewUrl = channel.url;
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", false);
        args.putBoolean("loadDataOnVisible", true);
        // For example, url "u" becomes URL.appendURLParam("u") + "&pca=channel-visit"; a plugin
        // fragment is looked up by the raw url instead.
        args.putString("url", URL.appendURLParam(webViewUrl) + "&pca=" + CHANNEL_VISIT_PCA);
        args.putString("channelName", channel.name);
        args.putString("from", "bookstore");
        BaseFragment fragment = null;
        if (channel.isNative) {
            fragment = PageRouter.createPluginFragment(webViewUrl, args);
        }
        // Checked after the native branch, so it overrides any plugin fragment; ContentTabFragment
        // gets the channel's extra, name and id, not args.
        if(SHORT_PLAY_CHANNEL_ID.equals(channel.id)){
            fragment = ContentTabFragment.newInstance(channel.extra,channel.name,channel.id,"书城");
        }
        // Web page fallback when neither branch produced a fragment.
        if (fragment == null) {
            fragment = WebFragment.newInstance(args);
        }
        return fragment;
    }

    /**
     * 为BaseFragment 把 webView 和 hostFragment关联起来
     */
    private void attachFragment(BaseFragment fragment, Bundle savedInstanceState) {
        CoverFragmentManager coverFragmentManager = hostFragment.getCoverFragmentManager();
        fragment.setCoverFragmentManager(coverFragmentManager);
        // The fragment is never added by a transaction, so this main-looper host callback is set
        // as mHost of both the fragment and its child fragment manager; its onGetHost returns
        // null.
        FragmentHostCallback fragmentHostCallback = new FragmentHostCallback(hostFragment.getContext(), new Handler(Looper.getMainLooper()), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };

        Util.setField(fragment, "mHost", fragmentHostCallback);
        Util.setField(fragment, "mParentFragment", hostFragment);
        Util.setField(fragment.getChildFragmentManager(), "mHost", fragmentHostCallback);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
        // Callbacks run in the framework's order: attach, create, create view, then view created
        // and activity created once the view is wrapped; the cast requires the cover manager's
        // context to be an Activity.
        fragment.onAttach((Activity) coverFragmentManager.getContext());
        fragment.onCreate(savedInstanceState);
        View fragmentView = fragment.onCreateView(LayoutInflater.from(coverFragmentManager.getContext()), null, null);
        // A WebFragment's real page is getPageView(), which must be detached from any parent set
        // during onCreateView before it can be wrapped.
        if (fragment instanceof WebFragment) {
            fragmentView = ((WebFragment) fragment).getPageView();
            if (fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
        }

        // A cover view is unwrapped to its main web view, which becomes the page content.
        if (fragmentView instanceof OnlineCoverView) {
            fragmentView = ((OnlineCoverView) fragmentView).getMainWebView();
            if (fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
        }
        fragmentView.setBackgroundDrawable(null);

        // Storing the wrapper as mView makes the fragment's own view field point at the wrapper
        // rather than the raw view.
        ViewGroup fragmentViewWrapper = FragmentViewWrapper.wrap(fragmentView);
        Util.setField(fragment, "mView", fragmentViewWrapper);
        fragment.onViewCreated(fragmentViewWrapper, savedInstanceState);
        fragment.onActivityCreated(savedInstanceState);
        fragment.setParentCallbak(hostFragment);

    }

    // 触发fragment的 onViewStateRestored的方法执行
    private void measureAndLayout(BaseFragment fragment, ViewGroup vp, Bundle bundle) {
        // Only runs when a saved state exists; new fragments skip measuring here and are laid out
        // by the pager.
        if (bundle == null) {
            return;
        }
        // Lays the page out at the pager's current size before onViewStateRestored; an unmeasured
        // pager gives EXACTLY 0 by 0. Any throwable is swallowed so instantiateItem still returns
        // the view.
        try {
            int width = vp.getMeasuredWidth();
            int height = vp.getMeasuredHeight();

            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            View view = getFragmentView(fragment);
            view.setLayoutParams(layoutParams);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            fragment.onViewStateRestored(bundle);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem; views no longer in the
        // container are ignored.
        if (object instanceof View) {
            View view = (View) object;
            if (container.indexOfChild(view) == -1) {
                return;
            }
            if (view.getParent() != null) {
                // With no matching channel or cached fragment the view is left in place.
                if (channels == null || channels.size() <= position) {
                    return;
                }
                Channel channel = channels.get(position);
                if (channel == null || channel.mFragmentClient == null || channel.mFragmentClient.getFragment() == null) {
                    return;
                }
                BaseFragment fragment = channel.mFragmentClient.getFragment();
                // Below API 19 the view is always removed and the cache cleared, but the teardown
                // callbacks only run when canRecyle() is true.
                if (IS_PRE_KITKAT || fragment.canRecyle()) {
                    container.removeView(view);
                    if (fragment.canRecyle()) {
                        // 清除内部 webView 的滚动容器监听
                        if (fragment instanceof WebFragment && ((WebFragment) fragment).getWebView() != null) {
                            ((WebFragment) fragment).getWebView().clearScrollContainersListener();
                        }
                        // State is saved before teardown so the next instantiateItem can hand it
                        // to attachFragment and measureAndLayout.
                        channel.mFragmentClient.saveState(fragment);
                        fragment.onDetach();
                        fragment.onPause();
                        fragment.onStop();
                        fragment.onDestroyView();
                        fragment.onDestroy();
                    }
                    // A null cached fragment makes the next instantiateItem create a fresh one.
                    channel.mFragmentClient.setFragment(null);
                } else {
                    // A non-recyclable fragment stays alive; its view is only detached, so
                    // instantiateItem can reattach it with attachViewToParent. The container must
                    // be an InterceptScrollViewPager.
                    container.clearChildFocus(view);
                    ((InterceptScrollViewPager) container).detachViewFromParent(view);
                    ViewCompat.postInvalidateOnAnimation(container);
                    ViewCompat.postInvalidateOnAnimation(view);
                }
            } else {
                container.clearChildFocus(view);
                ((InterceptScrollViewPager) container).detachViewFromParent(view);
                ViewCompat.postInvalidateOnAnimation(container);
                ViewCompat.postInvalidateOnAnimation(view);
            }
        }
    }

    @Override
    public int getCount() {
        return null == channels ? 0 : channels.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager to destroy and reinstantiate the page on
        // notifyDataSetChanged, which replaceFragment relies on.
        return null != channels && channels.contains(object) ? super.getItemPosition(object) : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end get an empty title.
        return null != channels && channels.size() > position ? channels.get(position).name : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Channel channel = channels.get(position);
        BaseFragment fragment = null;
        Bundle savedInstanceState = null;
        // After a recycle in destroyItem the cached fragment is null, so a new one is built and
        // given whatever saved state the cache returns.
        if (null != channel.mFragmentClient) {
            fragment = channel.mFragmentClient.getFragment();
            savedInstanceState = channel.mFragmentClient.getSavedState();
        }
        if (null == fragment) {
            // 创建fragment 然后添加到 viewPager中去
            fragment = createFragment(channel);
            attachFragment(fragment, savedInstanceState);
            // The new cache replaces any previous one for this channel.
            channel.mFragmentClient = new ClassCache(fragment);
        }

        // 将fragment的 view添加到 viewpager中
        View fragmentView = getFragmentView(fragment);
        // A view must have no parent before it can be added or attached.
        if (fragmentView.getParent() != null) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        // update progress offset
        if (fragmentView instanceof ProgressWebView) {
            // Example: a 48 px toolbar plus a 24 px status bar gives top 72; at density 3 the
            // bottom is 72 + 60 = 132. The activity must be an ActivityBase.
            int top = PluginRely.getDimen(R.dimen.book_library_tool_bar_height);
            if (((ActivityBase) hostFragment.getActivity()).isTransparentStatusBarAble()) {
                top += Util.getStatusBarHeight();
            }
            int bottom = top + Util.dipToPixel(fragment.getContext(), 20);
            ((ProgressWebView) fragmentView).setProgressViewOffset(true, top, bottom);
        }
        // A view that needs layout is added normally and restored; a view that destroyItem only
        // detached is reattached as is, keeping its layout.
        if (IS_PRE_KITKAT || fragmentView.isLayoutRequested()) {
            container.addView(fragmentView);
            measureAndLayout(fragment, container, savedInstanceState);
        } else {
            ((InterceptScrollViewPager) container).attachViewToParent(fragmentView, -1, fragmentView.getLayoutParams());
            ViewCompat.postInvalidateOnAnimation(container);
            ViewCompat.postInvalidateOnAnimation(fragmentView);
        }
        // Notified after the view is in the container.
        if (null != positionListener) {
            positionListener.onItemAttached(position);
        }
        // This view is the page key; isViewFromObject compares it by identity.
        return fragmentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public BaseFragment getPrimaryFragment() {
        return primaryFragment;
    }

    // 针对WebFragment只有getPageView()才是真正的view，其余的Fragment只需 getView()即可
    public View getFragmentView(BaseFragment fragment) {
        if (fragment instanceof WebFragment) {
            return ((WebFragment) fragment).getPageView();
        }
        View fragmentView = fragment.getView();
        if (fragmentView instanceof OnlineCoverView) {
            fragmentView = ((OnlineCoverView) fragmentView).getMainWebView();
        }
        return fragmentView;
    }

    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        if (null == channels) {
            return;
        }
        for (Channel channel : channels) {
            // Only the first channel caching oldFragment is changed; the new fragment is attached
            // with no saved state, and oldFragment gets no teardown callbacks here.
            if (null != channel.mFragmentClient && channel.mFragmentClient.getFragment() == oldFragment) {
                channel.mFragmentClient.setFragment(newFragment);
                attachFragment(newFragment, null);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setChannels(ArrayList<Channel> channels) {
        // Does not notify; ViewPager throws if the count changes without notifyDataSetChanged.
        this.channels = channels;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        BaseFragment newPrimaryFragment;
        // A ProgressWebView page finds its fragment through its web view; other pages take the
        // fragment cached on the channel at position.
        if (object instanceof ProgressWebView && ((ProgressWebView) object).getWebView() != null) {
            Object pageFragment = ((ProgressWebView) object).getWebView().getFragment();
            newPrimaryFragment = pageFragment instanceof BaseFragment ? (BaseFragment) pageFragment : null;
        } else {
            // default
            newPrimaryFragment = (null != channels && channels.size() > 0 && channels.get(position) != null && channels.get(position).mFragmentClient != null) ? channels.get(position).mFragmentClient.getFragment() : null;
        }
        // Start/stop callbacks run only while the container is shown, but primaryFragment is
        // updated regardless, so a page made primary while hidden is never started here.
        if (newPrimaryFragment != primaryFragment) {
            if (null != primaryFragment && container.isShown()) {
                primaryFragment.onPause();
                primaryFragment.onStop();
            }
            if (null != newPrimaryFragment && container.isShown()) {
                newPrimaryFragment.onStart();
                newPrimaryFragment.onResume();
            }
            primaryFragment = newPrimaryFragment;
            // Ends pending disappear animations of children already removed.
            container.clearDisappearingChildren();
        }
    }

    /**
     * Called from instantiateItem with the position of each page it adds.
     */
    public interface PositionListener {
        void onItemAttached(int pos);
    }
}
