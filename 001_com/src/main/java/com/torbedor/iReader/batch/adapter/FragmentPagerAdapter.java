/*
 * Hosts BaseFragment pages in a ViewPager without a FragmentManager, calling each fragment's
 * lifecycle methods by hand. instantiateItem creates a fragment, gives it a host callback and view
 * via Util.setField, runs the creation callbacks and adds the view; destroyItem saves state and
 * runs teardown. Each position's fragment and saved Bundle sit in a ClassCache, which saveState
 * and restoreState carry through a Bundle, and setPrimaryItem moves start/resume to the new page.
 */
package com.torbedor.iReader.batch.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ClassCache;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    /**
     * Keyed by page position; an entry with a null fragment but a saved Bundle marks a page to be
     * rebuilt from that Bundle.
     */
    protected SparseArray<ClassCache> fragments = new SparseArray<>();
    private BaseFragment currentFragment;

    public abstract BaseFragment createFragment(int pos);

    public BaseFragment getCurrentFragment(){
        return currentFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ClassCache info = fragments.get(position);
        if (info != null && info.getFragment() != null) {
            BaseFragment fragment = info.getFragment();
            // State is cached before teardown, then the fragment is dropped so the next
            // instantiateItem for this position creates a new one.
            info.saveState(fragment);
            fragment.onDetach();
            fragment.onPause();
            fragment.onStop();
            fragment.onDestroyView();
            fragment.onDestroy();
            info.setFragment(null);
        }
        View view = (View) object;
        container.clearChildFocus(view);
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Bundle savedInstanceState = null;
        BaseFragment fragment = null;
        // A cached live fragment is reused; an entry without one still passes its Bundle to the
        // new fragment's creation callbacks.
        if (fragments.get(position) != null) {
            fragment = fragments.get(position).getFragment();
            savedInstanceState = fragments.get(position).getSavedState();
        }
        if (fragment == null) {
            fragment = createFragment(position);
            fragments.put(position, new ClassCache(fragment));
            // onGetHost returns null; the callback gives the fragment and its child manager a host
            // before onAttach runs.
            FragmentHostCallback hostCallback = new FragmentHostCallback(container.getContext(), new Handler(Looper.getMainLooper()), 0) {
                @Override
                public Object onGetHost() {
                    return null;
                }
            };
            Util.setField(fragment, "mHost", hostCallback);
            Util.setField(fragment.getChildFragmentManager(), "mHost", hostCallback);
            Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
            fragment.onAttach(fragment.getActivity());
            fragment.onCreate(savedInstanceState);
            View fragView = fragment.onCreateView(LayoutInflater.from(fragment.getActivity()), container, null);
            fragView.setBackgroundDrawable(null);
            // Android rejects adding a view that already has a parent, so it is detached first.
            if (fragView.getParent() != null) {
                ((ViewGroup) fragView.getParent()).removeView(fragView);
            }
            Util.setField(fragment, "mView", fragView);
            fragment.onViewCreated(fragView, savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
        }
        if (fragment.getView().getParent() != null) {
            ((ViewGroup)fragment.getView().getParent()).removeView(fragment.getView());
        }
        container.addView(fragment.getView());
        fragment.onViewStateRestored(savedInstanceState);
        // The page's view is its key object, which is why isViewFromObject compares by identity.
        return fragment != null ? fragment.getView() : null;
    }

    public ClassCache getHolder(int position) {
        return fragments.get(position);
    }

    public void saveState(Bundle bundle) {
        SparseArray<Bundle> infoList = new SparseArray<>();
        for (int i=0; i<fragments.size(); ++i) {
            Bundle bundle1 = null;
            // Live fragments give fresh state; destroyed ones give the Bundle saved at destroy
            // time, each under its own position.
            if (fragments.valueAt(i) != null && fragments.valueAt(i).getFragment() != null) {
                bundle1 = new Bundle();
                fragments.valueAt(i).getFragment().onSaveInstanceState(bundle1);
            } else if (fragments.valueAt(i) != null) {
                bundle1 = fragments.valueAt(i).getSavedState();
            }
            infoList.put(fragments.keyAt(i), bundle1);
        }
        bundle.putSparseParcelableArray("infoList", infoList);
    }

    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SparseArray<Bundle> infoList = bundle.getSparseParcelableArray("infoList");
        if (infoList == null) {
            return;
        }
        for (int i=0; i<infoList.size(); ++i) {
            ClassCache holder = new ClassCache(null);
            holder.setSavedState(infoList.valueAt(i));
            fragments.put(infoList.keyAt(i), holder);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        BaseFragment fragment = fragments.get(position).getFragment();
        // Callbacks shift only on a change of primary page and only while shown: going from page 0
        // to 1 pauses and stops 0, then starts and resumes 1.
        if (fragment != currentFragment) {
            if (currentFragment != null && container.isShown()) {
                currentFragment.onPause();
                currentFragment.onStop();
            }
            if (fragment != null && container.isShown()) {
                fragment.onStart();
                fragment.onResume();
            }
            currentFragment = fragment;
            container.clearDisappearingChildren();
        }
    }

}
