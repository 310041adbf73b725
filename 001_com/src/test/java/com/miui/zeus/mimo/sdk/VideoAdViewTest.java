package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;
import com.miui.zeus.xiaomivideo.ZeusPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoAdViewTest {

    /** A player that plays at one second and does not know its duration yet. */
    static class DurationUnknownPlayer extends TextureVideoView {
        OnPreparedListener preparedListener;

        DurationUnknownPlayer(Context context) {
            super(context);
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            preparedListener = listener;
            super.setOnPreparedListener(listener);
        }

        @Override
        public void start() {
        }

        @Override
        public boolean isPlaying() {
            return true;
        }

        @Override
        public int getCurrentPosition() {
            return 1000;
        }

        @Override
        public int getDuration() {
            return 0;
        }
    }

    static class PlayerView extends VideoAdView {
        DurationUnknownPlayer player;

        PlayerView(Context context) {
            super(context);
        }

        @Override
        public ImageView getBackgroundImageView() {
            return null;
        }

        @Override
        public TextureVideoView getTextureVideoView() {
            return player;
        }

        @Override
        public void setupPlayer(Context context) {
            player = new DurationUnknownPlayer(context);
        }

        @Override
        public void onMuteChanged(boolean isMute) {
        }
    }

    @Test
    public void progressIsNotReportedAgainstAnUnknownDuration() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView view = new PlayerView(activity);
        activity.setContentView(view);
        view.adInfo = BaseAdInfo.fromJson(new JSONObject("{}"));
        final List<Integer> totals = new ArrayList<>();
        view.setOnVideoAdListener(new VideoAdView.VideoAdListener() {
            public void onVideoStart() {}
            public void onVideoPause() {}
            public void onVideoResume() {}
            public void onVideoEnd() {}
            public void onCreateViewSuccess(ZeusPlayer mediaPlayer) {}
            public void onVideoProgressUpdate(int currentTime, int totalTime) {
                totals.add(totalTime);
            }
            public void onVideoError() {}
            public void onVolumeChanged(boolean mute) {}
            public void onPicMode() {}
            public void onPicEnd() {}
        });

        view.player.preparedListener.onPrepared(null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(0, totals.size());
    }
}
