package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A share to QQ from the home screen: nobody is signed in to QQ, and the share says so. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void qqShareWithoutASignInAnswersFailedAndTellsTheUser() {
        // The share needs an activity that setup has taken to the resumed state.
        ActivityController<ActivityBookShelf> home = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        // Idling lets work posted during startup finish before the share begins.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> statuses = new ArrayList<>();
        MessageReq book = new MessageReq("Book Two", "A summary", "A summary", "shelf", ShareUtil.getTypeBook());

        // The callback records every status, and exactly one call with status 2 is expected.
        Share.getInstance().onShare(home.get(), ShareEnum.QQ, book, (request, status, msg) -> statuses.add(status));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(2), statuses);
        // The expected text is read through the same activity, so it follows that activity's
        // resources.
        assertEquals(home.get().getString(R.string.authorize_failure), ShadowToast.getTextOfLatestToast());
        // Takes the activity through the rest of its lifecycle before the test ends.
        home.pause().stop().destroy();
    }
}
