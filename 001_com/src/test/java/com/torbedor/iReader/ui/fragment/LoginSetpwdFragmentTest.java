package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The set-password page opens over the home screen with the animation its style names. */
@RunWith(RobolectricTestRunner.class)
public class LoginSetpwdFragmentTest {

    @Test
    public void setPasswordPageOpensOverTheHomeScreen() {
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The id and flag are passed as they stand. Only the opening is checked here.
        LoginSetpwdFragment page = LoginSetpwdFragment.newInstance("sid-1", false);
        // as LoginPresenter.onNeedBind opens it
        home.getCoverFragmentManager().startFragment(page);

        // The view is read right after startFragment, before the looper runs, while its enter
        // animation is still attached.
        View view = page.getView();
        assertNotNull(view);
        // pushBottomInAnimation's window enter animation, push_bottom_in
        assertTrue(view.getAnimation() instanceof TranslateAnimation);
        // Lets the opening finish before checking that the page is on top and attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(page, home.getCoverFragmentManager().getTopFragment());
        assertTrue(view.isAttachedToWindow());
    }
}
