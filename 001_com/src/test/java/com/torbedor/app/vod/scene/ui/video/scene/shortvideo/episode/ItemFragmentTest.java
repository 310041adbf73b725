package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A page of the episode picker after a rotation. */
@RunWith(RobolectricTestRunner.class)
public class ItemFragmentTest {

    @Test
    public void aRotatedScreenRestoresTheEpisodePage() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ItemFragment(0, null, null, null, null), "page").commitNow();

        controller.recreate();

        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("page") instanceof ItemFragment);
    }
}
