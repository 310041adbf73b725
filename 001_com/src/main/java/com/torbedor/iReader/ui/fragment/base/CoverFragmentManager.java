package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import reader.statusbar.StatusBarUtil;

/**
 * The page stack of an ActivityBase. A fragment started with a container of its own is a root
 * page of that container; a fragment started without one is a cover page: it is shown in a
 * FragmentViewContainer laid over the activity's content, can be swiped away to the right, and
 * closes with an animation; the page it covers is paused until it closes. The fragments run under
 * the activity's FragmentManager.
 */
public class CoverFragmentManager implements OnCoverFragmentSateChange {

    /** The most pages a web page may stack by opening links in new layers. */
    private static final int MAX_LAYERS = 10;

    private final ActivityBase mActivity;
    /**
     * The page stack, bottom first; the last entry is the top page. A fragment is in it only from
     * its start until it is finished.
     */
    private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    /** Fragments started for a result, with the page that asked and the request code. */
    private final ArrayList<ResultRequest> mRequests = new ArrayList<>();
    private FragmentViewContainer mCoverContainer;
    private ViewGroup mRootContainer;
    private BaseFragment mActivityResultFragment;
    private boolean mAnimating;
    private boolean mGestureEnable = true;

    private static final class ResultRequest {
        final BaseFragment fragment;
        final BaseFragment requester;
        final int requestCode;

        ResultRequest(BaseFragment fragment, BaseFragment requester, int requestCode) {
            this.fragment = fragment;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    public CoverFragmentManager(ActivityBase activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    /////////////////////////////////// start //////////////////////////////////////

    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, true, null);
    }

    public void startFragment(BaseFragment fragment, Bundle bundle) {
        if (fragment == null) {
            return;
        }
        if (bundle != null) {
            // Arguments are set only on a fragment that is not yet added; an added fragment
            // without arguments gets none of the bundle.
            if (fragment.getArguments() == null && !fragment.isAdded()) {
                fragment.setArguments(bundle);
            } else if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(bundle);
            }
        }
        startFragment(fragment);
    }

    /**
     * Shows the fragment as the root page of the given container (an activity's content).
     */
    public void startFragment(BaseFragment fragment, ViewGroup container) {
        if (container == null) {
            startFragment(fragment);
            return;
        }
        mRootContainer = container;
        startFragment(fragment, false, container);
        if (mActivity.getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            // Started in the activity's onCreate, whose callers use the page's views right after.
            ((FragmentController) Util.getField(mActivity, "mFragments")).dispatchActivityCreated();
        }
    }

    /**
     * Shows a root page whose view is the container itself (MainTabFragment draws its tabs straight
     * into it), so no FragmentManager can add it: it is hosted by hand, as MainTabFragment hosts its
     * tab pages.
     */
    public void startRootFragmentByHand(BaseFragment fragment, ViewGroup container) {
        mRootContainer = container;
        if (mActivity.isFinishing() || mFragments.contains(fragment)) {
            return;
        }
        fragment.setCoverFragmentManager(this);
        // This fragment is never added through a transaction, so the host that an add would give
        // it, and its child manager, is set here by reflection.
        FragmentHostCallback host = new FragmentHostCallback(mActivity, mActivity.getHandler(), 0) {
            @Override
            public Object onGetHost() {
                return mActivity;
            }
        };
        Util.setField(fragment, "mHost", host);
        Util.setField(fragment.getChildFragmentManager(), "mHost", host);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
        mFragments.add(fragment);
        // The lifecycle calls run in the order a FragmentManager uses, up to onActivityCreated;
        // onStart and onResume are not called here.
        fragment.onAttach(mActivity);
        fragment.onCreate(null);
        View view = fragment.onCreateView(mActivity.getLayoutInflater(), container, null);
        // A view the fragment already placed in a parent is not added again.
        if (view != null && view.getParent() == null) {
            container.addView(view);
        }
        Util.setField(fragment, "mView", view);
        fragment.onViewCreated(view, null);
        fragment.onActivityCreated(null);
    }

    public void startFragmentForResult(BaseFragment fragment, int requestCode) {
        startDyncFragmentForResult(true, fragment, requestCode);
    }

    /**
     * Starts a cover page, with or without the opening animation; its result goes back to the
     * page that is on top now.
     */
    public void startDyncFragmentForResult(boolean withAnimation, BaseFragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        fragment.setRequestCode(requestCode);
        // The result goes to the page on top at start time; with an empty stack no request is kept
        // and the result is dropped.
        BaseFragment requester = getTopFragment();
        if (requester != null) {
            mRequests.add(new ResultRequest(fragment, requester, requestCode));
        }
        startFragment(fragment, withAnimation, null);
    }

    private void startFragment(BaseFragment fragment, boolean withAnimation, ViewGroup container) {
        // A fragment already in the stack is not started twice.
        if (fragment == null || mActivity.isFinishing() || mFragments.contains(fragment)) {
            return;
        }
        fragment.setCoverFragmentManager(this);
        ViewGroup parent = container;
        if (parent == null) {
            parent = ensureCoverContainer();
        }
        // A transaction needs a container id, so a container without one gets a generated id.
        if (parent.getId() == View.NO_ID) {
            parent.setId(View.generateViewId());
        }
        // Only a cover page pauses the page under it; a root page started into a container leaves
        // the top page running.
        if (container == null && getTopFragment() != null) {
            getTopFragment().onPause();
        }
        // Added before the commit so the fragment already counts in the stack during its own
        // callbacks; taken out again if the commit throws.
        mFragments.add(fragment);
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(parent.getId(), fragment);
            commit(transaction);
        } catch (Throwable e) {
            LOG.e(e);
            mFragments.remove(fragment);
            return;
        }
        // After the state was saved the commit is only queued, the view is still null here, and no
        // open animation plays.
        View view = fragment.getView();
        if (container == null && view != null) {
            int anim = fragment.onCreateAnimation(true);
            if (anim != 0) {
                // An animation id may name a style; its windowEnterAnimation is used instead.
                if ("style".equals(mActivity.getResources().getResourceTypeName(anim))) {
                    TypedArray style = mActivity.obtainStyledAttributes(anim, new int[]{android.R.attr.windowEnterAnimation});
                    anim = style.getResourceId(0, 0);
                    style.recycle();
                }
                view.startAnimation(AnimationUtils.loadAnimation(mActivity, anim));
            } else if (withAnimation) {
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_in);
                // The default slide takes as long as the cover container's own animation.
                animation.setDuration(mCoverContainer.getAnimDuration());
                view.startAnimation(animation);
            }
        }
    }

    private FragmentViewContainer ensureCoverContainer() {
        if (mCoverContainer == null) {
            mCoverContainer = new FragmentViewContainer(mActivity);
            mCoverContainer.setStateChangeListener(this);
            mCoverContainer.attachToActivity(mActivity);
            mCoverContainer.setSwipeEnabled(mGestureEnable);
        }
        return mCoverContainer;
    }

    private FragmentManager getFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    private void commit(FragmentTransaction transaction) {
        FragmentManager manager = getFragmentManager();
        // Once state is saved the transaction is queued and runs later; otherwise it runs at once,
        // so the view exists when this returns.
        if (manager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commitNowAllowingStateLoss();
        }
    }

    /////////////////////////////////// finish //////////////////////////////////////

    /**
     * Closes the page at once. Its result goes to the page that started it, and a cover page on top
     * resumes the page that comes on top again; the last root page closes the activity.
     */
    public void finishFragment(BaseFragment fragment) {
        if (fragment == null || !mFragments.contains(fragment)) {
            return;
        }
        // Both are read before the removal: isCover reads the view's parent, and the top changes
        // once the fragment leaves the list.
        boolean wasRoot = !isCover(fragment);
        boolean wasTop = fragment == getTopFragment();
        fragment.setIsFinishing(true);
        mFragments.remove(fragment);
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            commit(transaction);
        } catch (Throwable e) {
            LOG.e(e);
        }
        // The result reaches the page that asked before the uncovered page gets onResume.
        deliverResult(fragment);
        if (!wasRoot && wasTop && getTopFragment() != null) {
            getTopFragment().onResume();
        }
        // Only closing the last root page finishes the activity; closing the last cover page
        // leaves it open.
        if (wasRoot && mFragments.isEmpty() && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    /**
     * Closes a cover page with its closing animation (the swipe to the right when it has none);
     * a root page closes at once.
     */
    public void finishFragmentWithAnimation(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        // While the container's scroller is still moving, or when it has nothing to close, the
        // page closes at once without animation.
        if (fragment == getTopFragment() && isCover(fragment) && mCoverContainer.isScrollerFinished()) {
            if (mCoverContainer.closeTopFragment()) {
                return;
            }
        }
        finishFragment(fragment);
    }

    private void deliverResult(BaseFragment fragment) {
        // Walks backwards so removing by index skips no entry. Requests made by the closed page
        // are dropped, and a result is delivered only while the page that asked is still in the
        // stack.
        for (int i = mRequests.size() - 1; i >= 0; i--) {
            ResultRequest request = mRequests.get(i);
            if (request.fragment == fragment) {
                mRequests.remove(i);
                if (mFragments.contains(request.requester)) {
                    request.requester.onFragmentResult(request.requestCode, fragment.getResultCode(), fragment.getResultData());
                }
            } else if (request.requester == fragment) {
                mRequests.remove(i);
            }
        }
    }

    /** Closes every page above the lowest one. */
    public void clearTop() {
        // Every pass removes the top page, so the loop ends with one page left.
        while (mFragments.size() > 1) {
            finishFragment(mFragments.get(mFragments.size() - 1));
        }
    }

    /**
     * Puts the new page where the old one stands, then closes the old one.
     */
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        if (newFragment == null) {
            return;
        }
        int index = mFragments.indexOf(oldFragment);
        if (index < 0) {
            startFragment(newFragment);
            return;
        }
        View oldView = oldFragment.getView();
        ViewParent parent = oldView == null ? null : oldView.getParent();
        // The new page takes the old page's root container; an old cover page, or one without a
        // view, is replaced by a cover page without animation.
        if (parent instanceof ViewGroup && parent != mCoverContainer) {
            startFragment(newFragment, false, (ViewGroup) parent);
        } else {
            startFragment(newFragment, false, null);
        }
        // startFragment appended the new page on top; it is moved to the old page's index. A start
        // that failed leaves it out of the list.
        if (mFragments.remove(newFragment)) {
            mFragments.add(index, newFragment);
        }
        // The old page leaves without finishFragment: no result is delivered, no page is resumed
        // and the activity stays open.
        mFragments.remove(oldFragment);
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(oldFragment);
            commit(transaction);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Back goes to the top page first; a cover page that does not take it is closed.
     * False when the activity should handle back itself.
     */
    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (top.onBackPress()) {
            return true;
        }
        if (isCover(top)) {
            finishFragmentWithAnimation(top);
            return true;
        }
        return false;
    }

    /////////////////////////////////// queries //////////////////////////////////////

    @Override
    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    public BaseFragment getFragmentByIndex(int index) {
        return index >= 0 && index < mFragments.size() ? mFragments.get(index) : null;
    }

    @Override
    public BaseFragment getFragmentByLastIndex(int index) {
        // 0 is the top page, 1 the page under it.
        return getFragmentByIndex(mFragments.size() - 1 - index);
    }

    @Override
    public int getFragmentCount() {
        return mFragments.size();
    }

    public int indexOfFragment(BaseFragment fragment) {
        return mFragments.indexOf(fragment);
    }

    public boolean isCoverViewShow() {
        for (BaseFragment fragment : mFragments) {
            if (isCover(fragment)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnableAddLayer() {
        // Every page counts toward the limit, root pages included.
        return mFragments.size() < MAX_LAYERS;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    private boolean isCover(BaseFragment fragment) {
        // Before the cover container exists no page is a cover page; after that, a page without a
        // view counts as one.
        if (mCoverContainer == null || fragment == null) {
            return false;
        }
        View view = fragment.getView();
        return view == null || view.getParent() == mCoverContainer;
    }

    /////////////////////////////////// OnCoverFragmentSateChange //////////////////////////////////////

    @Override
    public void setAnimating(boolean animating) {
        // Of the pages, only the top one is told.
        mAnimating = animating;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.setIsAnimating(animating);
        }
    }

    @Override
    public void onDestroy(View view) {
        for (int i = mFragments.size() - 1; i >= 0; i--) {
            BaseFragment fragment = mFragments.get(i);
            if (fragment.getView() == view) {
                finishFragment(fragment);
                return;
            }
        }
    }

    @Override
    public void onDestroy(int index) {
        BaseFragment fragment = getFragmentByIndex(index);
        if (fragment != null) {
            finishFragment(fragment);
        }
    }

    @Override
    public boolean isContainTopFragment() {
        BaseFragment top = getTopFragment();
        return top != null && top.getView() != null && top.getView().getParent() == mCoverContainer;
    }

    @Override
    public View getFragmentView(int index) {
        BaseFragment fragment = getFragmentByIndex(index);
        return fragment == null ? null : fragment.getView();
    }

    @Override
    public boolean isContainerNull() {
        return mRootContainer == null;
    }

    /////////////////////////////////// settings //////////////////////////////////////

    public void setGuestureEnable(boolean enable) {
        mGestureEnable = enable;
        if (mCoverContainer != null) {
            mCoverContainer.setSwipeEnabled(enable);
        }
    }

    public void setGuestEnable(boolean enable) {
        setGuestureEnable(enable);
    }

    /** Dark status bar icons when light is true. */
    public void setStatusBarMode(boolean light) {
        StatusBarUtil.setLightStatusBar(mActivity, light);
    }

    public void setStatusLightMode(boolean light) {
        setStatusBarMode(light);
    }

    /////////////////////////////////// activity events //////////////////////////////////////

    /** The activity result comes back to this page through onActivityResult. */
    public void startActivityForResult(BaseFragment fragment, Intent intent, int requestCode) {
        // One pending request only: a second call changes which page receives the result.
        mActivityResultFragment = fragment;
        mActivity.startActivityForResult(intent, requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment fragment = mActivityResultFragment;
        // Cleared before dispatch, so a result reaches a page once; false lets the activity handle
        // it.
        mActivityResultFragment = null;
        if (fragment != null && mFragments.contains(fragment)) {
            fragment.onActivityResult(requestCode, resultCode, data);
            return true;
        }
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.dispatchTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyUp(keyCode, event);
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Iterates over a copy, so a page may finish during the callback.
        for (BaseFragment fragment : new ArrayList<>(mFragments)) {
            fragment.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    public void onDestroy() {
        // Only drops the references; no fragment is removed or finished here.
        mFragments.clear();
        mRequests.clear();
        mActivityResultFragment = null;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
