package com.torbedor.iReader.ad.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * Opened by url to play the reward video of a position ("position" and "action" extras, by
 * default VIDEOFREE): it asks for the video and closes when the video is done, dismissed or not
 * there, passing the reply back as its result.
 */
public class VideoClickActivity extends Activity {

    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_ACTION = "action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent both extras are null, and the defaults below apply.
        String position = intent == null ? null : intent.getStringExtra(EXTRA_POSITION);
        String action = intent == null ? null : intent.getStringExtra(EXTRA_ACTION);
        if (TextUtils.isEmpty(position)) {
            position = "VIDEOFREE";
        }
        VideoAdHelper.showVideo(position, action, 100, new Callback() {
            @Override
            public void onReply(final Bundle reply, Object... objs) {
                // The reply is handled on the UI thread, whichever thread it came on, because
                // setResult and finish act on the screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a null reply, no video, a dismiss or a reward ends the screen.
                        // Other replies, such as a click, keep it open. A reward closes it at
                        // once, without waiting for the dismiss.
                        if (reply == null
                                || VideoAdHelper.isCallbackType(reply, "param_video_callback_no_video")
                                || VideoAdHelper.isCallbackType(reply, "param_video_callback_dismiss")
                                || VideoAdHelper.isRewardCallback(reply)) {
                            Intent data = new Intent();
                            if (reply != null) {
                                data.putExtras(reply);
                            }
                            // RESULT_OK in every case; the caller tells the outcome from the
                            // reply's extras, which are absent for a null reply.
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
            }
        });
    }
}
