package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BaseView;

/**
 * Presenter of a fragment page: the page forwards its lifecycle here (BaseFragment does it for
 * every hook below).
 */
public class FragmentPresenter<V extends BaseView> extends BasePresenter<V> {

    public FragmentPresenter(V view) {
        super(view);
    }

    public void onAttach(Activity activity) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    /**
     * The activity the page is shown in, or null once the view is gone or detached.
     */
    public Activity getActivity() {
        // After destroyUI mView is null, and instanceof is false for null, so this returns null.
        V view = mView;
        // Both androidx and framework fragments are handled, and an activity used as the view is
        // returned as it is.
        if (view instanceof Fragment) {
            return ((Fragment) view).getActivity();
        }
        if (view instanceof android.app.Fragment) {
            return ((android.app.Fragment) view).getActivity();
        }
        if (view instanceof Activity) {
            return (Activity) view;
        }
        return null;
    }

    /**
     * The page's handler; for a page that has none, the activity's.
     */
    public Handler getHandler() {
        V view = mView;
        // The fragment's own handler wins. A BaseFragment that returns null falls through to the
        // activity's handler.
        if (view instanceof BaseFragment) {
            Handler handler = ((BaseFragment) view).getHandler();
            if (handler != null) {
                return handler;
            }
        }
        Activity activity = getActivity();
        if (activity instanceof ActivityBase) {
            return ((ActivityBase) activity).getHandler();
        }
        // Null when there is no view or the activity is not an ActivityBase, so callers must
        // check.
        return null;
    }
}
