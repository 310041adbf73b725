package com.torbedor.app.vod.scene.ui.video.scene.shortvideo;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paging of the short-video pager: its last page asks for the next one. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoSceneViewTest {

    @Test
    public void reachingTheLastPageAsksForMore() {
        ShortVideoSceneView view = new ShortVideoSceneView(RuntimeEnvironment.getApplication());
        int[] asked = {0};
        view.setLoadMoreListener(() -> asked[0]++);
        view.getPageView().getListAdapter().setItems(Arrays.asList("first", "last"));

        view.getPageView().getViewPager().setCurrentItem(1, false);

        assertEquals(1, asked[0]);
    }
}
