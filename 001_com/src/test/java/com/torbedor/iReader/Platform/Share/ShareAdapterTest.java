package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The looping share card pager with two cards, driven as a ViewPager drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareAdapterTest {

    @Test
    public void swipingToTheNextCardKeepsItShown() {
        Context context = RuntimeEnvironment.getApplication();
        View first = new View(context);
        View second = new View(context);
        ShareAdapter adapter = new ShareAdapter(List.of(first, second));
        FrameLayout pager = new FrameLayout(context);
        int start = adapter.getStartPosition();

        // the start card and one card on each side: both sides are the second card
        adapter.instantiateItem(pager, start - 1);
        adapter.instantiateItem(pager, start);
        adapter.instantiateItem(pager, start + 1);
        // swipe to start + 1: the card after it comes in, the one before start goes
        adapter.instantiateItem(pager, start + 2);
        adapter.destroyItem(pager, start - 1, second);

        assertSame(pager, second.getParent());
        assertSame(pager, first.getParent());
    }
}
