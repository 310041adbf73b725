package audio.fee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClubFeeHelperTest {

    @Test
    public void anOrderJumpDeferredForAChapterNotPlayingIsTakenUpWhenThatChapterIsShown() {
        ClubFeeHelper helper = ClubFeeHelper.getInstance();
        ArrayList<Integer> chapters = new ArrayList<>();
        chapters.add(3);
        FeeTask task = new FeeTask(0, false, 12, chapters, "", FeeTask.TYPE_PLAY, null);
        helper.setPlayKey(12, 3);
        helper.reset();
        helper.jumpToOrder(task, "order-url", "fee-info");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12_3_play", helper.pendingBundle.getString("key"));

        // The player shows that chapter (not yet open), so the jump runs again and, the chapter
        // still being free to play, is deferred once more instead of being lost.
        helper.restoreFromBundle(12, 3, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("order-url", helper.pendingBundle == null ? null : helper.pendingBundle.getString("orderURL"));
    }
}
