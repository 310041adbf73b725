package com.dorbetor.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An ad video paused while it prepares plays once it is resumed. */
@RunWith(RobolectricTestRunner.class)
public class AdVideoPlayerTest {

    @Test
    public void resumeAfterAPauseWhilePreparingPlaysTheVideo() {
        String url = "http://127.0.0.1/ad.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(15000, 0));
        AdVideoPlayer player = new AdVideoPlayer(RuntimeEnvironment.getApplication());
        player.setVideoUrl(url);
        player.startPlayback();
        player.pausePlayback();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayState.PREPARED.code, player.getState());

        player.resumePlayback();
        assertEquals(PlayState.PLAYING.code, player.getState());
    }
}
