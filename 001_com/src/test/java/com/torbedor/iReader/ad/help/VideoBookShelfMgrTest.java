package com.torbedor.iReader.ad.help;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.ui.view.ShelfVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoBookShelfMgrTest {

    @Test
    public void shelfVideoCanBeShownInANewShelfAfterAnEarlierOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout firstShelf = new FrameLayout(activity);
        firstShelf.addView(VideoBookShelfMgr.getShelfVideo(activity, false));

        FrameLayout secondShelf = new FrameLayout(activity);
        ShelfVideoView video = VideoBookShelfMgr.getShelfVideo(activity, false);
        secondShelf.addView(video);

        assertSame(secondShelf, video.getParent());
    }
}
