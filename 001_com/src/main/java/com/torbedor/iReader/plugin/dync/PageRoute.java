package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Where an url leads: an activity (type 1) or a page (type 2) of the target class, with its
 * arguments and, for a plugin's page, the plugin.
 */
public class PageRoute {

    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_FRAGMENT = 2;

    public Class<?> targetClass;
    public int type;
    public Bundle args;
    public String pluginId;

    /** A new page of the target class with the arguments; null when the target is no page. */
    public BaseFragment createFragment() {
        // Only the class is checked here, not the type, so an activity route whose class is a
        // BaseFragment still gets a page.
        if (targetClass == null || !BaseFragment.class.isAssignableFrom(targetClass)) {
            return null;
        }
        try {
            // The class needs a public no-argument constructor; any failure is logged and gives
            // null.
            BaseFragment fragment = (BaseFragment) targetClass.newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (Throwable e) {
            LOG.e(e);
            return null;
        }
    }

    /**
     * The intent that opens the route in a screen of its own: the activity itself, or for a page
     * the container screen (which finds the page by the "url" argument). Null without a target.
     */
    public Intent createIntent(Activity activity) {
        if (targetClass == null || activity == null) {
            return null;
        }
        // Every type other than TYPE_ACTIVITY, unknown ones included, goes to the container
        // screen.
        Intent intent = new Intent(activity, type == TYPE_ACTIVITY ? targetClass : ActivityContainer.class);
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }

    /**
     * Opens the route from the activity (a request code of -1 expects no result). A page opens
     * over the activity when it is an ActivityBase, otherwise, or when the arguments ask for
     * "newActivity", in a screen of its own. Without startFlag nothing opens and the answer is
     * whether the route can open.
     */
    public boolean start(boolean startFlag, Activity activity, int requestCode) {
        if (targetClass == null || activity == null) {
            return false;
        }
        // An empty bundle stands in for missing arguments, so the lookups below need no null
        // check.
        Bundle extras = args == null ? new Bundle() : args;
        if (type == TYPE_ACTIVITY) {
            if (!startFlag) {
                return true;
            }
            Intent intent = new Intent(activity, targetClass);
            intent.putExtras(extras);
            // A request code of 0 or more starts for a result; a negative one starts plainly.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            return true;
        }
        // A page route whose class is no Fragment fails before startFlag is read, so a probe also
        // answers false for it.
        if (type != TYPE_FRAGMENT || !Fragment.class.isAssignableFrom(targetClass)) {
            return false;
        }
        if (!startFlag) {
            return true;
        }
        boolean newActivity = extras.getBoolean("newActivity", false);
        // Without a cover fragment manager, the page falls through to the container screen below.
        if (!newActivity && activity instanceof ActivityBase
                && ((ActivityBase) activity).getCoverFragmentManager() != null) {
            BaseFragment fragment = createFragment();
            if (fragment == null) {
                return false;
            }
            if (requestCode >= 0) {
                ((ActivityBase) activity).getCoverFragmentManager().startFragmentForResult(fragment, requestCode);
            } else {
                ((ActivityBase) activity).getCoverFragmentManager().startFragment(fragment);
            }
            return true;
        }
        // The container gets the same extras, including "url", which it uses to find the page.
        Intent intent = new Intent(activity, ActivityContainer.class);
        intent.putExtras(extras);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        return true;
    }
}
