package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torbedor.iReader.app.APP;

/**
 * The soft keyboard, and drawables built for views.
 */
public class UiUtil {

    public static void hideVirtualKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token picks the window; a view that is not attached has none, and
            // nothing hides.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void requestVirtualKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus comes first: showSoftInput acts on the view that holds input focus. With
        // SHOW_IMPLICIT the system may still decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static Drawable getDrawable(int resId) {
        // No theme is passed, so theme attributes in the drawable are not resolved.
        return APP.getResources().getDrawable(resId, null);
    }

    /** A drawable that shows the first while pressed and the second otherwise. */
    public static Drawable getPressedStatesDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The first matching state wins, and the empty set matches every state, so it must be
        // added last.
        states.addState(new int[]{}, normal);
        return states;
    }
}
