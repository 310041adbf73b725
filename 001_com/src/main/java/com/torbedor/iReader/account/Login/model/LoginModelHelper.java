package com.torbedor.iReader.account.Login.model;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.LoginType;

/** The last way of signing in (kept in preferences), and a helper of the login views. */
public final class LoginModelHelper {

    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";

    private LoginModelHelper() {
    }

    public static void saveLastLoginType(int loginType) {
        // Stores the LoginType value, not its ordinal.
        SPHelper.getInstance().setInt(KEY_LAST_LOGIN_TYPE, loginType);
    }

    /** The way the user signed in last; Unkonw before any sign-in. */
    public static LoginType getLastLoginType() {
        // A stored value matching no type reads back as Unkonw.
        return LoginType.valueOf(SPHelper.getInstance().getInt(KEY_LAST_LOGIN_TYPE, LoginType.Unkonw.getValue()));
    }

    /** Same as {@link #getLastLoginType()}: the way offered first on the login page. */
    public static LoginType getCurrentLoginType() {
        return getLastLoginType();
    }

    /** Makes the view react to touches this many pixels beyond each of its edges. */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        // Nothing happens for a null view or one without a parent.
        final View parent = view == null ? null : (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted, so the hit rect is taken after layout. A parent has one touch delegate:
        // expanding another child of it replaces this one.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                // Pixels; negative values shrink. A 100x40 rect at (10,10) grown 20 each way
                // becomes (-10,-10)-(130,70).
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
